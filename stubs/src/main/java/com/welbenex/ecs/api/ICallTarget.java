// Stand-in for the COBOL runtime (the host of library calls): the call interface that the runtime
// invokes on a library routine such as those in 003_libcall.
package com.welbenex.ecs.api;

/**
 * A routine the COBOL runtime can CALL.
 */
public interface ICallTarget {

  /**
   * Runs the routine.
   * @param refs for each parameter, whether it is passed by reference
   * @param parms the parameters, each an {@link IDatatype}
   * @return the routine's return value
   * @throws Throwable any failure of the routine
   */
  Object call(boolean[] refs, Object[] parms) throws Throwable;
}
