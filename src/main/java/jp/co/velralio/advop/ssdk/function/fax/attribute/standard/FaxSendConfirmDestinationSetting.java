/*
 * Records whether a send-confirmation destination is entered by hand or taken from the address
 * book. The type starts as MANUAL, and the one-argument setter moves it to ADDRESS only for a
 * non-null setting.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

public class FaxSendConfirmDestinationSetting extends FaxAddressManualDestinationSetting {

    public enum DestType {
        MANUAL,
        ADDRESS
    }

    /**
     * Type of the destination (manual entry or address book)
     */
    private DestType mType = DestType.MANUAL;
    
    /**
     * Setting for entering the address list
     */
    private AddressbookDestinationSetting mAddressbookDestinationSetting = null;

    public AddressbookDestinationSetting getAddressbookDestinationSetting() {
        return mAddressbookDestinationSetting;
    }

    public void setAddressbookDestinationSetting(AddressbookDestinationSetting dest) {
        if(dest != null) {
            mType = DestType.ADDRESS;
        }
        this.mAddressbookDestinationSetting = dest;
    }
    
    public void removeAddressbookDestinationSetting() {
        mType = DestType.MANUAL;
        this.mAddressbookDestinationSetting = null;
    }

    /**
     * Changes only the type and leaves the stored setting as it is, so the type can read ADDRESS
     * while the getter returns null.
     */
    public void setAddressbookDestinationSetting() {
        mType = DestType.ADDRESS;
    }

    public void seteManualDestinationSetting() {
        mType = DestType.MANUAL;
    }

    public DestType getDestType() {
        return this.mType;
    }

}
