/*
 * Event that hands one PushVoucher to receivers through a final field.
 */
package wl.mx.chilis.android.callbacks;

import wl.mx.chilis.android.data.models.PushVoucher;

public class NewPushVoucherEvent {

    public final PushVoucher voucher;

    public NewPushVoucherEvent(PushVoucher voucher) {
        this.voucher = voucher;
    }

}
