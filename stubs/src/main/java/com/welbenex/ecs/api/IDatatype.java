// Stand-in for the COBOL runtime (the host of library calls): the data item interface through which
// a called routine reads and writes the caller's parameters.
package com.welbenex.ecs.api;

/**
 * A COBOL data item passed to a called routine.
 */
public interface IDatatype {

  int toInt();

  long toLong();

  String toText();

  void fromInt(int value);

  void fromLong(long value);

  void fromText(String value);
}
