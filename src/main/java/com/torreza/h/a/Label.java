/*
 * Plain holder for a named, indexed entry with a count, a code string and visible and flagged
 * settings. Only the four-argument constructor sets code and marks the entry flagged; otherwise
 * code stays "0", and setCode leaves flagged unchanged.
 */
package com.torreza.h.a;

public final class Label
{
	private String name;
	private int index;
	private int count = 0;
	private String code = "0";
	private boolean visible = true;
	private boolean flagged = false;

	public Label()
	{
	}

	public Label(int index, String name, int count)
	{
		this.name = name;
		this.index = index;
		this.count = count;
	}

	public Label(int index, String name, int count, String code)
	{
		this.name = name;
		this.index = index;
		this.count = count;
		this.flagged = true;
		this.code = code;
	}

	public final String getName()
	{
		return name;
	}

	public final int getIndex()
	{
		return index;
	}


    public final void setName(String name)
    {
        this.name = name;
    }


    public final void setCode(String code)
    {
        this.code = code;
    }
}
