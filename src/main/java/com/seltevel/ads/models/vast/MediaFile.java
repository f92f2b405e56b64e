/*
 * Holds one media rendition of an ad, as read from a MediaFile element: plain setters and getters
 * for its attributes and file link, a debug string, type checks and an extension helper.
 * VASTParser fills the fields from the attributes present on the element, but leaves the playable
 * flag alone; only setAsPlayable changes that flag. isImage and isVideo need type to be set first.
 */
package com.seltevel.ads.models.vast;

import java.io.Serializable;

public class MediaFile implements Serializable
{
	private int id;
	private String size;
	private String delivery;
	private String type;
	private int duration;
	private int bitrate;
	private int min_bitrate;
	private int max_bitrate;
	private int width;
	private int height;
	private boolean scalable;
	private boolean maintain_aspect_ratio;
	private int codec;
	private String link_to_file;
	/**
	 * Starts false and the parser never sets it, so it changes only through setAsPlayable.
	 */
	private boolean is_playable = false;

	public void setId(int _id)
	{
		id = _id;
	}

	public void setSize(String _size)
	{
		size = _size;
	}

	public void setDelivery(String _delivery)
	{
		delivery = _delivery;
	}

	public void setType(String _type)
	{
		type = _type;
	}

	public void setDuration(int _duration)
	{
		duration = _duration;
	}

	public void setBitrate(int _bitrate)
	{
		bitrate = _bitrate;
	}

	public void setMinBitrate(int _min_bitrate)
	{
		min_bitrate = _min_bitrate;
	}

	public void setMaxBitrate(int _max_bitrate)
	{
		max_bitrate = _max_bitrate;
	}

	public void setWidth(int _width)
	{
		width = _width;
	}

	public void setHeight(int _height)
	{
		height = _height;
	}

	public void setScalable(boolean _scalable)
	{
		scalable = _scalable;
	}

	public void setMaintainAspectRatio(boolean _maintain_aspect_ratio)
	{
		maintain_aspect_ratio = _maintain_aspect_ratio;
	}

	public void setCodec(int _codec)
	{
		codec = _codec;
	}

	public void setLinkToFile(String _link_to_file)
	{
		link_to_file = _link_to_file;
	}

	public int getId()
	{
		return id;
	}

	public String getSize()
	{
		return size;
	}

	public String getDelivery()
	{
		return delivery;
	}

	public String getType()
	{
		return type;
	}

	public int getDuration()
	{
		return duration;
	}

	public int getBitrate()
	{
		return bitrate;
	}

	public int getMinBitrate()
	{
		return min_bitrate;
	}

	public int getMaxBitrate()
	{
		return max_bitrate;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public boolean getScalable()
	{
		return scalable;
	}

	public boolean getMaintainAspectRatio()
	{
		return maintain_aspect_ratio;
	}

	public int getCodec()
	{
		return codec;
	}

	public String getLinkToFile()
	{
		return link_to_file;
	}

	public String getDebugValues()
	{
		return "id: " + id +
			" delivery: " + delivery +
			" type: " + type +
			" bitrate: " + bitrate +
			" min_bitrate: " + min_bitrate +
			" max_bitrate: " + max_bitrate +
			" width: " + width +
			" height: " + height +
			" scalable: " + scalable +
			" maintain_aspect_ratio: " + maintain_aspect_ratio +
			" codec: " + codec +
			" link_to_file: " + link_to_file;
	}

	/**
	 * Lowercases type first, so "Image/PNG" still counts as an image. Throws NullPointerException
	 * if type was never set, which happens when the element had no type attribute.
	 */
	public boolean isImage()
	{
		return hasSequence(type.toLowerCase(), "image");
	}

	public boolean isVideo()
	{
		return hasSequence(type.toLowerCase(), "video");
	}

	/**
	 * Plain substring test: for each start index i it counts the characters of _sequence that
	 * match from there, and a start counts only if every character matched. For "video/mp4" and
	 * "video", i=0 matches all 5 characters and returns true.
	 */
	private static boolean hasSequence(String _search_in, String _sequence)
	{
		for (int i=0; i<_search_in.length(); i++)
		{
			int match_count = 0;

			for (int j=0; j<_sequence.length(); j++)
			{
				// Stops counting when the sequence would run past the end, so a partial match near
				// the end leaves match_count short and fails.
				if (i + j >= _search_in.length()) break;

				if (_search_in.charAt(i + j) == _sequence.charAt(j)) match_count++;
			}

			if (match_count == _sequence.length()) return true;
		}

		return false;
	}

	public boolean isPlayable()
	{
		return is_playable;
	}

	public void setAsPlayable(boolean _value)
	{
		is_playable = _value;
	}

	/**
	 * Takes the text after the last dot of the link, so "path/clip.mp4" gives "mp4". With no dot,
	 * lastIndexOf gives -1, so the whole link comes back.
	 */
	public String getExtension()
	{
		// Returns the four-letter text "null", not a null reference, when no link was set.
		if (link_to_file == null) return "null";

		return link_to_file.substring(link_to_file.lastIndexOf(".") + 1);
	}
}
