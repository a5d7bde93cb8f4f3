/*
 * Gives every implementer the shared IrohApiSetup instance as the constant api.
 */
package com.alvobex.vpn;

public interface IrohApiHolder {

    IrohApiSetup api = IrohApiSetup.instance;
}
