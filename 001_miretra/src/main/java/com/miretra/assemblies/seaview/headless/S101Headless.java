package com.miretra.assemblies.seaview.headless;

import com.miretra.foundation.xb.EmptyBaseException;

public class S101Headless {

  public static void headlessRunner(String[] args) throws S101HeadlessException, EmptyBaseException {
    throw new UnsupportedOperationException("headless runner not yet written");
  }

}
