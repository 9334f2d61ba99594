package hk.teldato.ble;

/**
 * Local binder of the full service, giving the bound client the service itself.
 */
public class ILBLEManagerFullBinder extends ILBLEManagerBinderInternal {

    public ILBLEManagerFullBinder(hk.teldato.ble.full.ILBLEManagerService service) {
        super(service);
    }

    public hk.teldato.ble.full.ILBLEManagerService getService() {
        return (hk.teldato.ble.full.ILBLEManagerService) service;
    }
}
