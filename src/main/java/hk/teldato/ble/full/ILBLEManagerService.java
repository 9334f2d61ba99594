package hk.teldato.ble.full;

import hk.teldato.ble.ILBLEManagerFullBinder;

/**
 * The service the application starts and binds; its binder hands out this service.
 */
public class ILBLEManagerService extends hk.teldato.ble.ILBLEManagerService {

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new ILBLEManagerFullBinder(this);
    }
}
