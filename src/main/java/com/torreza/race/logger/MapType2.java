/*
 * Map tile sources with numeric codes. fromValue scans every constant and falls back to None when
 * no code matches; for example, fromValue(203) returns None.
 */
package com.torreza.race.logger;

public enum MapType2 {

		Refresh( -1 ),
		
		None( 0 ),                   
		
		Mapnik( 200 ),
        
		Cycle( 201 ),             
		
		Outdoors( 202 ),          
		
		Offline( 250 );
		
		private MapType2(int anInt) {
			value = anInt;
		}
		
		private int value;
		
		public final int getValue() { return value; }
		public static MapType2 fromValue(int i) {
			MapType2[] values = values();
			for( int j = 0; j < values.length; j++ ) {
				if( values[j].value == i )
					return values[j];
			}
			return None;
		}
	}
