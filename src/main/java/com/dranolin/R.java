package com.dranolin;

public final class R {
  private R() {}
}
