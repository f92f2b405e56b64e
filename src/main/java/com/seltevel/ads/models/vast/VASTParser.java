/*
 * Turns a parsed VAST XML document into a VASTModel. Parse first serializes the document into
 * data_string, then uses noFillCheck to decide whether there is an ad at all. Only then do the
 * private setters run, each scanning the DOM by tag name and writing straight into the shared
 * model. Tracking events must be collected before the model's tracker is initialized, and the
 * error, click and impression links must be read before they are added to it. Missing attributes
 * come back from getAttribute as empty strings and are skipped.
 */
package com.seltevel.ads.models.vast;

import com.seltevel.utils.Logger;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VASTParser
{
	public static VASTModel Parse(Document _data)
	{
		final VASTModel vast_data = new VASTModel();
		// Serialized before the fill check, so even a no-fill response keeps its raw XML.
		vast_data.data_string = documentToString(_data);

		// An error element anywhere under a VAST element means no fill; everything below is
		// skipped and has_ad_to_fill stays false.
		if (!noFillCheck(_data))
		{
			vast_data.has_ad_to_fill = true;

			setSpeedTestLink(_data, vast_data);
			setClickThroughLinks(_data, vast_data);
			setMediaFiles(_data, vast_data);
			setCampaignParams(_data, vast_data);
			setAdditionalParams(_data, vast_data);
			// Custom links are added before setTrackingEvents runs, so in tracking_events they
			// come before the standard Tracking entries.
			setCustomTrackingLinks(_data, vast_data);
			setTrackingEvents(_data, vast_data);
			// Must follow both tracking setters, since the tracker is initialized from the list
			// they fill.
			vast_data.tracker.Init(vast_data.tracking_events);
			// These three read fields set by setAdditionalParams, so that call has to come
			// earlier. Any of them may be null when its tag is absent.
			vast_data.tracker.addErrorEvent(vast_data.getErrorLink());
			vast_data.tracker.addClickEvent(vast_data.getClickTrackingLink());
			vast_data.tracker.addImpressionEvent(vast_data.getImpressionLink());
		}

		return vast_data;
	}

	/**
	 * Collects every Tracking element below each TrackingEvents element, at any depth, into
	 * tracking_events in document order.
	 */
	private static void setTrackingEvents(Document _data, VASTModel _vast_data)
	{
		NodeList root_list = _data.getElementsByTagName("TrackingEvents");

		for (int k = 0; k < root_list.getLength(); k++)
		{
			final Node analytics_node = root_list.item(k);

			if (analytics_node.getNodeType() == Node.ELEMENT_NODE)
			{
				final Element tracking_element = (Element)analytics_node;
				NodeList child_node_list = tracking_element.getElementsByTagName("Tracking");

				for (int i = 0; i < child_node_list.getLength(); i++)
				{
					// Re-queries the same descendant list by index, so element i is the one
					// counted in child_node_list.
					final Element element = (Element)tracking_element.getElementsByTagName("Tracking").item(i);

					final TrackingEvent tracking_event = new TrackingEvent();
					// getAttribute returns an empty string for a missing attribute. In that case
					// the event name stays null while the link is still stored.
					if (!element.getAttribute("event").equals("")) tracking_event.setEvent(element.getAttribute("event"));

					// Trimmed so that line breaks and indentation around the link text are
					// dropped.
					final String link = element.getTextContent().trim();
					tracking_event.setTrackingLink(link);
					_vast_data.tracking_events.add(tracking_event);
				}
			}
		}
	}

	/**
	 * Maps each custom section to an event type key; the key is only used to pick the event names
	 * set in addCustomTrackingLinks.
	 */
	private static void setCustomTrackingLinks(Document _data, VASTModel _vast_data)
	{
		addCustomTrackingLinks(_data, _vast_data, "CustomTrackingEvents", "custom_link_generic");
		addCustomTrackingLinks(_data, _vast_data, "CustomTrackingEventsInterstitial", "custom_link_interstitial_video");
		addCustomTrackingLinks(_data, _vast_data, "CustomTrackingEventsVideo", "custom_link_video");
	}

	/**
	 * Looks only at direct children of each _start_node element that are named ImpressionEvents or
	 * ClickEvents. Each element child of those becomes one TrackingEvent, with its trimmed text as
	 * the link. For example, a child of ClickEvents inside CustomTrackingEventsVideo becomes event
	 * "custom_link_click_video".
	 */
	private static void addCustomTrackingLinks(Document _data, VASTModel _vast_data, String _start_node, String _event_type)
	{
		NodeList root_list = _data.getElementsByTagName(_start_node);

		for (int j = 0; j < root_list.getLength(); j++)
		{
			final Node analytics_node = root_list.item(j);

			if (analytics_node.getNodeType() == Node.ELEMENT_NODE)
			{
				final NodeList child_node_list = analytics_node.getChildNodes();

				for (int i = 0; i < child_node_list.getLength(); i++)
				{
					final Node node = child_node_list.item(i);

					if (node.getNodeType() == Node.ELEMENT_NODE)
					{
						// Children with other names are ignored, and the tag names are
						// case-sensitive.
						if (node.getNodeName().equals("ImpressionEvents"))
						{
							final NodeList impression_child_node_list = node.getChildNodes();

							for (int k = 0; k < impression_child_node_list.getLength(); k++)
							{
								final Node impression_node = impression_child_node_list.item(k);

								if (impression_node.getNodeType() == Node.ELEMENT_NODE)
								{
									String link = ((Element)impression_node).getTextContent().trim();
									TrackingEvent tracking_event = new TrackingEvent();

									// Exactly one of these matches for each of the three keys
									// passed by setCustomTrackingLinks; any other key would leave
									// the event name null.
									if ("custom_link_generic".equals(_event_type)) tracking_event.setEvent("custom_link_impression");
									if ("custom_link_interstitial_video".equals(_event_type)) tracking_event.setEvent("custom_link_impression_interstitial_video");
									if ("custom_link_video".equals(_event_type)) tracking_event.setEvent("custom_link_open_video");

									tracking_event.setTrackingLink(link);
									_vast_data.tracking_events.add(tracking_event);
								}
							}
						}

						if (node.getNodeName().equals("ClickEvents"))
						{
							final NodeList click_child_node_list = node.getChildNodes();

							for (int k = 0; k < click_child_node_list.getLength(); k++)
							{
								final Node click_node = click_child_node_list.item(k);

								if (click_node.getNodeType() == Node.ELEMENT_NODE)
								{
									String link = ((Element)click_node).getTextContent().trim();
									TrackingEvent tracking_event = new TrackingEvent();

									if ("custom_link_generic".equals(_event_type)) tracking_event.setEvent("custom_link_click");
									if ("custom_link_interstitial_video".equals(_event_type)) tracking_event.setEvent("custom_link_click_interstitial_video");
									if ("custom_link_video".equals(_event_type)) tracking_event.setEvent("custom_link_click_video");

									tracking_event.setTrackingLink(link);
									_vast_data.tracking_events.add(tracking_event);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Reads the scalar links and ids. Each value is the untrimmed text of the first match found by
	 * getNodeValue, or null when the tag is absent. ad_title reads the same AdCampaignTitle tag as
	 * campaign_title in setCampaignParams, but takes it from the first InLine holding it instead
	 * of the last.
	 */
	private static void setAdditionalParams(Document _data, VASTModel _vast_data)
	{
		_vast_data.production_app_id = getNodeValue(_data, "InLine", "AdCampaignProductionAppID");
		_vast_data.ad_title = getNodeValue(_data, "InLine", "AdCampaignTitle");
		_vast_data.error_url = getNodeValue(_data, "InLine", "Error");
		// Tag names match exactly, so Impression does not pick up ImpressionVideo or
		// ImpressionInterstitial elements.
		_vast_data.impression_url = getNodeValue(_data, "InLine", "Impression");
		_vast_data.impression_video_url = getNodeValue(_data, "InLine", "ImpressionVideo");
		_vast_data.impression_video_interstitial_url = getNodeValue(_data, "InLine", "ImpressionInterstitial");
		_vast_data.referrer = getNodeValue(_data, "InLine", "Referrer");
		_vast_data.referrer_video = getNodeValue(_data, "InLine", "ReferrerVideo");
		_vast_data.referrer_video_interstitial = getNodeValue(_data, "InLine", "ReferrerInterstitial");
		_vast_data.click_tracking_url = getNodeValue(_data, "VideoClicks", "ClickTracking");
		_vast_data.click_tracking_video_url = getNodeValue(_data, "VideoClicks", "ClickTrackingVideo");
		_vast_data.click_tracking_video_interstitial_url = getNodeValue(_data, "VideoClicks", "ClickTrackingInterstitial");
		_vast_data.ad_bundle_id = getNodeValue(_data, "InLine", "AdCampaignBundleID");
	}

	/**
	 * Walks the _parent_node elements in document order and stops at the first one that has a
	 * _node_name descendant, returning the text of its first such descendant. It returns null when
	 * no parent has one. The text is not trimmed, so whitespace around it in the XML stays in the
	 * value.
	 */
	private static String getNodeValue(Document _data, String _parent_node, String _node_name)
	{
		NodeList root_list = _data.getElementsByTagName(_parent_node);

		for (int i = 0; i < root_list.getLength(); i++)
		{
			final Node node = root_list.item(i);

			if (node.getNodeType() == Node.ELEMENT_NODE )
			{
				final Element elem = (Element)node;

				if (elem.getElementsByTagName(_node_name).item(0) != null)
					return elem.getElementsByTagName(_node_name).item(0).getTextContent();
			}
		}

		return null;
	}

	/**
	 * Reads the six click-through links from VideoClicks elements. Each link is set only when its
	 * tag exists, and a later VideoClicks element overwrites a value taken from an earlier one.
	 * The values are untrimmed text.
	 */
	private static void setClickThroughLinks(Document _data, VASTModel _vast_data)
	{
		NodeList clicks_list = _data.getElementsByTagName("VideoClicks");

		for (int i = 0; i < clicks_list.getLength(); i++)
		{
			final Node video_node = clicks_list.item(i);

			if (video_node.getNodeType() == Node.ELEMENT_NODE)
			{
				final Element video_element = (Element)video_node;
				// getElementsByTagName matches whole names, so ClickThrough here does not also
				// match ClickThroughVideo or the other longer tags.
				if (video_element.getElementsByTagName("ClickThrough").item(0) != null)
					_vast_data.click_through = video_element.getElementsByTagName("ClickThrough").item(0).getTextContent();

				if (video_element.getElementsByTagName("ClickThroughVideo").item(0) != null)
					_vast_data.click_through_video = video_element.getElementsByTagName("ClickThroughVideo").item(0).getTextContent();

				if (video_element.getElementsByTagName("ClickThroughInterstitial").item(0) != null)
					_vast_data.click_through_video_interstitial = video_element.getElementsByTagName("ClickThroughInterstitial").item(0).getTextContent();

				if (video_element.getElementsByTagName("ClickThroughAlternative").item(0) != null)
					_vast_data.click_through_alternative = video_element.getElementsByTagName("ClickThroughAlternative").item(0).getTextContent();

				if (video_element.getElementsByTagName("ClickThroughAlternativeVideo").item(0) != null)
					_vast_data.click_through_alternative_video = video_element.getElementsByTagName("ClickThroughAlternativeVideo").item(0).getTextContent();

				if (video_element.getElementsByTagName("ClickThroughAlternativeInterstitial").item(0) != null)
					_vast_data.click_through_alternative_video_interstitial = video_element.getElementsByTagName("ClickThroughAlternativeInterstitial").item(0).getTextContent();
			}
		}
	}

	private static void setSpeedTestLink(Document _data, VASTModel _vast_data)
	{
		NodeList ad_list = _data.getElementsByTagName("InLine");

		for (int i = 0; i < ad_list.getLength(); i++)
		{
			final Node ad_node = ad_list.item(i);

			if (ad_node.getNodeType() == Node.ELEMENT_NODE)
			{
				final Element ad_element = (Element)ad_node;

				if (!ad_element.getAttribute("size").equals(""))
				{
					try
					{
						_vast_data.speed_test_package_size = Long.parseLong(ad_element.getAttribute("size"));
					}
					catch (Exception ex)
					{
						Logger.d("TutoAds", "Exception parsing speed package size");
					}
				}

				_vast_data.speed_test_package_size = 100*1024;

				// Set only when the tag is present, so the last InLine with a SpeedTest tag wins,
				// and the link stays null if none has one.
				if (ad_element.getElementsByTagName("SpeedTest").item(0) != null)
					_vast_data.speed_test_link = ad_element.getElementsByTagName("SpeedTest").item(0).getTextContent();
			}
		}
	}

	/**
	 * Builds one MediaFile for each MediaFile element found below a MediaFiles element and appends
	 * it to media_files in document order. Each attribute is copied only when it is non-empty. An
	 * integer attribute that fails to parse is logged, and that field stays 0.
	 */
	private static void setMediaFiles(Document _data, VASTModel _vast_data)
	{
		NodeList media_list = _data.getElementsByTagName("MediaFiles");

		for (int i = 0; i < media_list.getLength(); i++)
		{
			final Node media_node = media_list.item(i);

			if (media_node.getNodeType() == Node.ELEMENT_NODE)
			{
				final Element media_element = (Element)media_node;
				NodeList child_node_list = media_element.getElementsByTagName("MediaFile");

				for (int k = 0; k < child_node_list.getLength(); k++)
				{
					// Same descendant query as child_node_list, indexed by k.
					final Element element = (Element)media_element.getElementsByTagName("MediaFile").item(k);

					final MediaFile media_file = new MediaFile();
					if (!element.getAttribute("id").equals(""))
					{
						try
						{
							media_file.setId(Integer.parseInt(element.getAttribute("id")));
						}
						catch (Exception ex)
						{
							Logger.d("TutoAds", "Exception parsing ID");
						}
					}

					if (!element.getAttribute("size").equals(""))
						media_file.setSize(element.getAttribute("size"));

					if (!element.getAttribute("delivery").equals(""))
						media_file.setDelivery(element.getAttribute("delivery"));

					if (!element.getAttribute("type").equals(""))
						media_file.setType(element.getAttribute("type"));

					if (!element.getAttribute("duration").equals(""))
					{
						try
						{
							media_file.setDuration(Integer.parseInt(element.getAttribute("duration")));
						}
						catch (Exception ex)
						{
							Logger.d("TutoAds", "Exception parsing duration");
						}
					}

					if (!element.getAttribute("bitrate").equals(""))
					{
						try
						{
							media_file.setBitrate(Integer.parseInt(element.getAttribute("bitrate")));
						}
						catch (Exception ex)
						{
							Logger.d("TutoAds", "Exception parsing bitrate");
						}
					}

					if (!element.getAttribute("minBitrate").equals(""))
					{
						try
						{
							media_file.setMinBitrate(Integer.parseInt(element.getAttribute("minBitrate")));
						}
						catch (Exception ex)
						{
							Logger.d("TutoAds", "Exception parsing min_bitrate");
						}
					}

					if (!element.getAttribute("maxBitrate").equals(""))
					{
						try
						{
							media_file.setMaxBitrate(Integer.parseInt(element.getAttribute("maxBitrate")));
						}
						catch (Exception ex)
						{
							Logger.d("TutoAds", "Exception parsing max_bitrate");
						}
					}

					if (!element.getAttribute("width").equals(""))
					{
						try
						{
							media_file.setWidth(Integer.parseInt(element.getAttribute("width")));
						}
						catch (Exception ex)
						{
							Logger.d("TutoAds", "Exception parsing width");
						}
					}

					if (!element.getAttribute("height").equals(""))
					{
						try
						{
							media_file.setHeight(Integer.parseInt(element.getAttribute("height")));
						}
						catch (Exception ex)
						{
							Logger.d("TutoAds", "Exception parsing height");
						}
					}

					// Boolean.parseBoolean does not throw; it gives true only for "true" in any
					// letter case, so values such as "1" or "yes" become false.
					if (!element.getAttribute("scalable").equals(""))
					{
						try
						{
							media_file.setScalable(Boolean.parseBoolean(element.getAttribute("scalable")));
						}
						catch (Exception ex)
						{
							Logger.d("TutoAds", "Exception parsing scalable");
						}
					}

					if (!element.getAttribute("maintainAspectRatio").equals(""))
					{
						try
						{
							media_file.setMaintainAspectRatio(Boolean.parseBoolean(element.getAttribute("maintainAspectRatio")));
						}
						catch (Exception ex)
						{
							Logger.d("TutoAds", "Exception parsing maintainAspectRatio");
						}
					}

					if (!element.getAttribute("codec").equals(""))
					{
						try
						{
							media_file.setCodec(Integer.parseInt(element.getAttribute("codec")));
						}
						catch (Exception ex)
						{
							Logger.d("TutoAds", "Exception parsing codec");
						}
					}

					// The element's trimmed text content is the file link; an element with no text
					// yields an empty string, not null.
					final String link = element.getTextContent().trim();

					media_file.setLinkToFile(link);

					_vast_data.media_files.add(media_file);
				}
			}
		}
	}

	/**
	 * The id and priority text is trimmed, but Integer.valueOf is not wrapped here, so non-numeric
	 * text throws NumberFormatException out of Parse. The last InLine holding each tag wins.
	 */
	private static void setCampaignParams(Document _data, VASTModel _vast_data)
	{
		NodeList ad_list = _data.getElementsByTagName("InLine");

		for (int i = 0; i < ad_list.getLength(); i++)
		{
			final Node ad_node = ad_list.item(i);

			if (ad_node.getNodeType() == Node.ELEMENT_NODE)
			{
				final Element ad_element = (Element)ad_node;

				// The title is stored as untrimmed text, unlike the id and priority values.
				if (ad_element.getElementsByTagName("AdCampaignTitle").item(0) != null)
					_vast_data.campaign_title = ad_element.getElementsByTagName("AdCampaignTitle").item(0).getTextContent();

				if (ad_element.getElementsByTagName("AdCampaignId").item(0) != null)
					_vast_data.campaign_id = Integer.valueOf(ad_element.getElementsByTagName("AdCampaignId").item(0).getTextContent().trim());

				if (ad_element.getElementsByTagName("AdCampaignPriority").item(0) != null)
					_vast_data.campaign_priority = Integer.valueOf(ad_element.getElementsByTagName("AdCampaignPriority").item(0).getTextContent().trim());

				if (ad_element.getElementsByTagName("AdCreativeTitle").item(0) != null)
					_vast_data.creative_title = ad_element.getElementsByTagName("AdCreativeTitle").item(0).getTextContent();

				if (ad_element.getElementsByTagName("AdCreativeId").item(0) != null)
					_vast_data.creative_id = Integer.valueOf(ad_element.getElementsByTagName("AdCreativeId").item(0).getTextContent().trim());
			}
		}
	}

	/**
	 * Returns true as soon as any VAST element has a descendant named "error" in lower case. An
	 * Error element, which setAdditionalParams reads, does not count because tag matching is
	 * case-sensitive. A document with no VAST element at all counts as filled.
	 */
	private static boolean noFillCheck(Document _data)
	{
		NodeList vast_list = _data.getElementsByTagName("VAST");

		for (int i = 0; i < vast_list.getLength(); i++)
		{
			final Node vast_node = vast_list.item(i);

			if (vast_node.getNodeType() == Node.ELEMENT_NODE)
			{
				final Element vast_element = (Element)vast_node;
				if (vast_element.getElementsByTagName("error").item(0) != null)
					return true;
			}
		}

		return false;
	}

	/**
	 * Serializes the whole DOM to text with an XML declaration, indentation and UTF-8 encoding. On
	 * TransformerException it logs and returns the literal text "null" rather than a null
	 * reference.
	 */
	private static String documentToString(Document _document)
	{
		String output;

		try
		{
			StringWriter writer = new StringWriter();
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.transform(new DOMSource(_document), new StreamResult(writer));
			output = writer.toString();
		} catch (TransformerException e)
		{
			Logger.d("TutoAds", "TransformerException");
			output = "null";
		}

		return output;
	}
}
