/*
 * Value record for a resource: title, description, id, calendar id, destination, size and three
 * extra strings. They are set through the constructor and read through getters. The no-argument
 * constructor sets every string to "" and size to 0, not null. Cloning is left to the superclass.
 */
package LorveTia;

public class ResourceInfo extends CloneableRecord
{
	private String id;
	private String destination;
	private String calendarId;
	private String title;
	private long size;
	private String description;
	private String extraOne;
	private String extraTwo;
	private String extraThree;
	/**
	 * resource becomes the id, container the calendar id and destin the destination.
	 */
	public ResourceInfo(String title, String description, String resource, String container, String destin, long size, String extra1, String extra2, String extra3)
	{
		this.title       = title;
		this.description = description;
		id            = resource;
		calendarId        = container;
		this.destination = destin;
		this.size        = size;
		this.extraOne	 = extra1;
		this.extraTwo	 = extra2;
		this.extraThree  = extra3;
	}
	public ResourceInfo()
	{
		title = "";
		description = "";
		id = "";
		calendarId = "";
		destination = "";
		size = 0l;
		extraOne = "";
		extraTwo = "";
		extraThree = "";
	}
	public String getTitle()
	{
		return title;
	}
	public String getDescription()
	{
		return description;
	}
	public String getId()
	{
		return id;
	}
	public String getCalendarId()
	{
		return calendarId;
	}
	public String getDestination()
	{
		return destination;
	}
	public long getSize()
	{
		return size;
	}
	@Override
	public Object clone()throws CloneNotSupportedException
	{
		return super.clone();
	}
}
