/*
 * Mutable holder for an output file's path, name, format, append flag and compression flag.
 */
package com.torreza.race.logger;

public final class OutputOptions {
  public String path;
  public String name;
  public String format;
  public boolean appendMode = false;
  public boolean compressed = false;
}
