package com.ti.eps.nav.host.service.ext;

import com.ti.eps.nav.host.service.ExternalApiService;

/**
 * An abstract implementation of {@code ExternalProxy}. Proxy
 * implementations can extend this class to get a reference
 * to the {@code ExternalApiService}
 *
 */
public abstract class AbstractExternalProxy implements ExternalProxy
{
   protected ExternalApiService service;

   public void setService(ExternalApiService service)
   {
      this.service = service;
   }
}
