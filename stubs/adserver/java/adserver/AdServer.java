/*
 * Stand-in for the ad server, an outside ad service that is not rebuilt here. A small HTTP server on
 * 127.0.0.1 and a free port that answers the SDK's requests with the files beside it
 * (stubs/adserver/files):
 *   POST /vast/interstitial, /vast/video, /vast/panel   the VAST document of that ad type
 *   POST /nofill/<any ad type>                          the no-fill document <VAST><error/></VAST>
 *   GET  /media/<file>                                  the placeholder image and video
 *   GET  /speedtest                                     100 KB for the SDK's speed test
 *   anything else (tracking, install, click-through)    200 with an empty body
 * It writes its own address over {server} in the documents it serves, and prints and keeps each
 * request line with its body, so a run shows what the SDK sent.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class AdServer
{
	private static final File FILES = new File( "stubs/adserver/files" );

	private final HttpServer server;
	private final List<String> requests = new ArrayList<>();

	public AdServer() throws IOException
	{
		server = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), 0 ), 0 );
		server.createContext( "/", this::answer );
		server.start();
	}

	/**
	 * @return the base address, "http://127.0.0.1:<port>"
	 */
	public String getAddress()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * Waits up to 10 seconds for a request whose line holds _part.
	 *
	 * @return that request line, or null when none came
	 */
	public String awaitRequest( String _part ) throws InterruptedException
	{
		for ( int i = 0; i < 200; i++ )
		{
			for ( String request : getRequests() )
			{
				if ( request.contains( _part ) )
				{
					return request;
				}
			}
			Thread.sleep( 50 );
		}
		return null;
	}

	public List<String> getRequests()
	{
		synchronized ( requests )
		{
			return new ArrayList<>( requests );
		}
	}

	public void stop()
	{
		server.stop( 0 );
	}

	private void answer( HttpExchange _exchange ) throws IOException
	{
		String path = _exchange.getRequestURI().getPath();
		String body = new String( _exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8 );
		String request = _exchange.getRequestMethod() + " " + _exchange.getRequestURI() + ( body.isEmpty() ? "" : " " + body );
		System.out.println( "AdServer: " + request );
		synchronized ( requests )
		{
			requests.add( request );
		}

		byte[] answer = new byte[0];
		if ( path.startsWith( "/vast/" ) )
		{
			answer = document( path.substring( "/vast/".length() ) + ".xml" );
		}
		else if ( path.startsWith( "/nofill/" ) )
		{
			answer = document( "nofill.xml" );
		}
		else if ( path.startsWith( "/media/" ) )
		{
			answer = Files.readAllBytes( new File( FILES, path.substring( "/media/".length() ) ).toPath() );
		}
		else if ( path.equals( "/speedtest" ) )
		{
			answer = new byte[100 * 1024];
		}

		_exchange.sendResponseHeaders( 200, answer.length == 0 ? -1 : answer.length );
		try ( OutputStream output = _exchange.getResponseBody() )
		{
			output.write( answer );
		}
	}

	private byte[] document( String _name ) throws IOException
	{
		String text = new String( Files.readAllBytes( new File( FILES, _name ).toPath() ), StandardCharsets.UTF_8 );
		return text.replace( "{server}", getAddress() ).getBytes( StandardCharsets.UTF_8 );
	}
}
