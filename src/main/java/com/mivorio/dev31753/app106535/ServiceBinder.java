package com.mivorio.dev31753.app106535;

import android.app.Service;
import android.os.Binder;

/**
 * The binder a local service hands out from onBind; the client casts getService() to the service.
 */
public class ServiceBinder extends Binder {
  private final Service service;

  public ServiceBinder(Service service) {
    this.service = service;
  }

  public Service getService() {
    return service;
  }
}
