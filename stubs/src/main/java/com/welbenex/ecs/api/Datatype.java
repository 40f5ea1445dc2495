// Stand-in for the COBOL runtime (the host of library calls): a plain data item holding its value
// as text, as the runtime would hand one in for each CALL parameter.
package com.welbenex.ecs.api;

/**
 * A data item whose value is kept as text; numeric reads parse it, numeric writes format it.
 */
public class Datatype implements IDatatype {

  private String value;

  public Datatype(String value) {
    this.value = value;
  }

  public Datatype(long value) {
    this.value = String.valueOf(value);
  }

  @Override
  public int toInt() {
    return Integer.parseInt(value.trim());
  }

  @Override
  public long toLong() {
    return Long.parseLong(value.trim());
  }

  @Override
  public String toText() {
    return value;
  }

  @Override
  public void fromInt(int value) {
    this.value = String.valueOf(value);
  }

  @Override
  public void fromLong(long value) {
    this.value = String.valueOf(value);
  }

  @Override
  public void fromText(String value) {
    this.value = value;
  }
}
