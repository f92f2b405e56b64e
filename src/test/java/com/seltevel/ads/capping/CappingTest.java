/*
 * Checks that each ad request carries the ids of capped campaigns, creatives and games built up by
 * earlier loads. With all capping switched on, interstitial and panel loads run in a set order and
 * each request line is searched for capped_bundle_ids, capped_campaign_ids and
 * capped_creative_ids. setUp raises both cache limits to 10.
 */
package com.seltevel.ads.capping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seltevel.UnityGame;
import com.seltevel.unity.UnityBridge;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class CappingTest
{
	@Rule
	public final UnityGame game = new UnityGame();

	@Before
	public void setUp() throws Exception
	{
		UnityBridge.init( game.activity );
		UnityBridge.setCacheStaticLimit( 10 );
		UnityBridge.setCachePanelLimit( 10 );
	}

	/**
	 * Loads one more ad of the type and returns what its request carried.
	 */
	private String load( String _type, int _loads ) throws Exception
	{
		// "panel" goes through loadPanel and waits for PanelLoaded; any other type loads an
		// interstitial.
		if ( _type.equals( "panel" ) )
		{
			UnityBridge.loadPanel( game.activity, game.activity );
			game.await( "PanelLoaded", _loads );
		}
		else
		{
			UnityBridge.loadInterstitial( game.activity );
			game.await( "StaticLoaded", _loads );
		}
		// Only this type's requests are kept, so _loads is also the expected count and the last
		// element is the request just made; the third interstitial load returns element 2.
		List<String> requests = game.server.getRequests().stream().filter( request -> request.startsWith( "POST /vast/" + _type ) ).collect( Collectors.toList() );
		assertEquals( _loads, requests.size() );
		return requests.get( _loads - 1 );
	}

	@Test
	public void requestsCarryTheCappedCampaignsCreativesAndGames() throws Exception
	{
		UnityBridge.setCampaignCappingState( true );
		UnityBridge.setCampaignInRowCappingState( true );
		UnityBridge.setCampaignsInRowLimit( 2 );
		UnityBridge.setCreativeCappingState( true );
		UnityBridge.setCreativeMaxLoadsCappingState( true );
		UnityBridge.setCappingPerCreative( 2 );
		UnityBridge.setCreativeCappedByAdType( true );
		UnityBridge.setGameCappingState( true );
		UnityBridge.setGameMaxLoadsCappingState( true );
		UnityBridge.setCappingPerGame( 0 );

		// The first request has no history behind it, so it carries no capped parameter.
		String request = load( "interstitial", 1 );
		assertFalse( request.contains( "capped" ) );

		// One load caps the game (limit raised to 1); campaign and creative are not there yet
		request = load( "interstitial", 2 );
		assertTrue( request.contains( "&capped_bundle_ids=com.example.advertised&" ) );
		assertFalse( request.contains( "capped_campaign_ids" ) || request.contains( "capped_creative_ids" ) );

		// Campaign 11 twice in a row, creative 21 loaded twice
		request = load( "interstitial", 3 );
		assertTrue( request.contains( "&capped_creative_ids=21" ) );
		// endsWith also checks that the campaign list is the last parameter in the request.
		assertTrue( request.endsWith( "&capped_campaign_ids=11" ) );

		// Campaigns count across ad types, creatives only within the panel's own loads
		request = load( "panel", 1 );
		assertTrue( request.endsWith( "&capped_campaign_ids=11" ) );
		assertFalse( request.contains( "capped_creative_ids" ) );

		// The panel's campaign 13 broke the row
		request = load( "interstitial", 4 );
		assertFalse( request.contains( "capped_campaign_ids" ) );
		assertTrue( request.contains( "&capped_creative_ids=21" ) );
	}
}
