/*
 * Supplies map tiles to Google Maps by downloading a PNG for each x, y and zoom from a tile server
 * chosen by the map type. Downloads go through the shared Universal Image Loader instance with
 * memory and disk caching enabled. Each loaded bitmap is re-encoded to PNG bytes for the Tile.
 */
package com.torreza.race.logger;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;

public final class MapTileProvider
  implements TileProvider
{
  private final int tileWidth;
  private final int tileHeight;
  /**
   * Holds display options, not the loader; the singleton loader is fetched on each request.
   */
  private final com.nostra13.universalimageloader.core.DisplayImageOptions imageLoader;
  int mapType;

  public MapTileProvider(Context context, int mapType)
  {
    this.mapType = mapType;
    this.tileWidth = 256;
    this.tileHeight = 256;

    // The singleton is initialised only when no other code has done so already.
    if (ImageLoader.getInstance().isInited() == false) {
      com.nostra13.universalimageloader.core.ImageLoaderConfiguration localh = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(context).build();
      ImageLoader.getInstance().init(localh);
    }

    com.nostra13.universalimageloader.core.DisplayImageOptions.Builder locale = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
    locale.cacheInMemory(true).cacheOnDisk(true);
    this.imageLoader = locale.build();
  }

  @Override
  public final Tile getTile(int x, int y, int zoom)
  {
    String url;
    // Map types 15 and 16 select two keyed tile styles; any other value falls back to
    // OpenStreetMap tiles.
    if( this.mapType == 15) 
      url = String.format("https://a.tile.thunderforest.com/cycle/%d/%d/%d.png?apikey=YOUR_THUNDERFOREST_API_KEY", new Object[] { Integer.valueOf(zoom), Integer.valueOf(x), Integer.valueOf(y) });
    else if( this.mapType == 16) 
      url = String.format("https://a.tile.thunderforest.com/outdoors/%d/%d/%d.png?apikey=YOUR_THUNDERFOREST_API_KEY", new Object[] { Integer.valueOf(zoom), Integer.valueOf(x), Integer.valueOf(y) });
    else
      url = String.format("http://tile.openstreetmap.org/%d/%d/%d.png", new Object[] { Integer.valueOf(zoom), Integer.valueOf(x), Integer.valueOf(y) });

    // loadImageSync blocks until the image arrives or fails; a null bitmap yields NO_TILE.
    Bitmap bitmap = ImageLoader.getInstance().loadImageSync(url, this.imageLoader);
    byte[] image = null;
    if (bitmap != null) {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();

      bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
      image = bos.toByteArray();
    }

    // The tile reports 128 by 128, half the 256 pixel size stored in the fields.
    if (image != null) return new Tile(this.tileWidth / 2, this.tileHeight / 2, image);
    return NO_TILE;
  }
}
