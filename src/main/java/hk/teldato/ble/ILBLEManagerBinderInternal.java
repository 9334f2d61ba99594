package hk.teldato.ble;

import android.os.Binder;

/**
 * Local binder returned by the service's onBind; valid only inside the service's process.
 */
public class ILBLEManagerBinderInternal extends Binder {
    protected final ILBLEManagerService service;

    public ILBLEManagerBinderInternal(ILBLEManagerService service) {
        this.service = service;
    }
}
