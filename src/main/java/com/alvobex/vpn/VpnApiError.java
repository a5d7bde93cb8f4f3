/*
 * Carries a code, a message and details for errors sent over pigeon channels. getMessage returns
 * the stored message field, because the Throwable superclass is constructed without one.
 */
package com.alvobex.vpn;

public final class VpnApiError extends Throwable {
   public final String code;
   public final String message;
   public final Object details;

   public VpnApiError(String code, String message, String details) {
      this.code = code;
      this.message = message;
      this.details = details;
   }

   @Override
   public final String getMessage() {
      return this.message;
   }
}
