/*
 * Named rectangular map area given by north and south latitudes and west and east longitudes; the
 * constructor sets the same fixed bounds whatever name it gets.
 */
package com.torreza.race.logger;

public final class MapRegion 
{

	public String name = null;

	public double northLat = 0;
	public double westLon = 0;
	public double southLat = 0;
	public double eastLon = 0;
	
	MapRegion(String name)
	{
		this.name = name;
		
		// North -34.072939 is greater than south -34.081049, and east 151.159003 exceeds west
		// 151.153488, so the box is correctly ordered.
		this.northLat = -34.072939;
		this.westLon = 151.153488;
		this.southLat = -34.081049;
		this.eastLon = 151.159003;
	}
	
}
