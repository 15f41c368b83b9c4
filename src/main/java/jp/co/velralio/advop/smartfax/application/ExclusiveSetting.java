/*
 * Tracks which fax request attributes are currently disabled, using two sources checked together
 * by isEnabled. Device-level exclusions go into mCapExclude when init or reInit runs, based on the
 * fax machine type reported by the holder's destination setting holder. Setting-driven exclusions
 * go into mExclude through set, which keeps only those chosen attributes that are keys of
 * BLACK_LISTS. set then asks the shared FaxJobSettingDataHolder to revalidate. init clears only
 * the capability set, so blacklist entries from earlier set calls survive a reInit.
 */
package jp.co.velralio.advop.smartfax.application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.JobMode;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalPreview;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSide;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ScanAndSend;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.SendLater;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.StartFrom;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

class ExclusiveSetting {

    // Fax is broadcast transmission
    static final FaxRequestAttribute DESTINATION_BROADCAST = new NoSymboleAttribute(
            DestinationSetting.class);

    // Contains group destination
    static final FaxRequestAttribute DESTINATION_HAS_GROUP = new NoSymboleAttribute(
            DestinationSetting.class);

    // Fax has Simple IP Fax / Cloud Link Fax
    static final FaxRequestAttribute DESTINATION_HAS_IFAX_CLOUDFAX = new NoSymboleAttribute(
            DestinationSetting.class);

    /**
     * blacklist: each key disables the attributes listed for it
     */
    static final HashMap<FaxRequestAttribute, FaxRequestAttribute[]> BLACK_LISTS = new HashMap<FaxRequestAttribute, FaxRequestAttribute[]>() {
        {
            // Every entry disables only ScanAndSend.IMMEDIATE_TRANSMISSION, so any one active key
            // is enough to turn immediate transmission off.
            put(JobMode.SEP_CODE_RECEPTION, new FaxRequestAttribute[] {
                    ScanAndSend.IMMEDIATE_TRANSMISSION });

            put(OriginalSide.TOP_TO_TOP, new FaxRequestAttribute[] {
                    ScanAndSend.IMMEDIATE_TRANSMISSION });

            put(OriginalSide.TOP_TO_TOP_SECOND,
                    new FaxRequestAttribute[] { ScanAndSend.IMMEDIATE_TRANSMISSION });

            put(OriginalSide.TOP_TO_BOTTOM,
                    new FaxRequestAttribute[] { ScanAndSend.IMMEDIATE_TRANSMISSION });

            put(OriginalSide.TOP_TO_BOTTOM_SECOND,
                    new FaxRequestAttribute[] { ScanAndSend.IMMEDIATE_TRANSMISSION });

            put(OriginalPreview.ON, new FaxRequestAttribute[] {
                    ScanAndSend.IMMEDIATE_TRANSMISSION });

            put(SendLater.ON, new FaxRequestAttribute[] { ScanAndSend.IMMEDIATE_TRANSMISSION });

            put(StartFrom.A2_1ST_SHEET, new FaxRequestAttribute[] {
                    ScanAndSend.IMMEDIATE_TRANSMISSION });

            put(StartFrom.A2_2ND_SHEET, new FaxRequestAttribute[] {
                    ScanAndSend.IMMEDIATE_TRANSMISSION });

            put(StartFrom.B3_1ST_SHEET, new FaxRequestAttribute[] {
                    ScanAndSend.IMMEDIATE_TRANSMISSION });

            put(StartFrom.B3_2ND_SHEET, new FaxRequestAttribute[] {
                    ScanAndSend.IMMEDIATE_TRANSMISSION });

            // The three marker keys share a category but are distinct instances, and
            // NoSymboleAttribute does not override equals, so identity keeps them as separate map
            // keys.
            put(DESTINATION_BROADCAST, new FaxRequestAttribute[] {
                    ScanAndSend.IMMEDIATE_TRANSMISSION });

            put(DESTINATION_HAS_GROUP, new FaxRequestAttribute[] {
                    ScanAndSend.IMMEDIATE_TRANSMISSION });

            put(DESTINATION_HAS_IFAX_CLOUDFAX,
                    new FaxRequestAttribute[] { ScanAndSend.IMMEDIATE_TRANSMISSION });
        }
    };

    /**
     * When the Fax data transfer service is remote fax
     */
    static final FaxRequestAttribute[] BL_FAXINFO_FAXMACHINETYPE_REMOTELINKFAX = new FaxRequestAttribute[] {
            ScanAndSend.IMMEDIATE_TRANSMISSION, };

    /**
     * When the Fax data transfer service is cloud fax
     */
    static final FaxRequestAttribute[] BL_FAXINFO_FAXMACHINETYPE_CLOUDLINKFAX = new FaxRequestAttribute[] {
            ScanAndSend.IMMEDIATE_TRANSMISSION, };

    /**
     * Excluded attribute set according to device capabilities or settings
     */
    Set<FaxRequestAttribute> mCapExclude = new HashSet<>();
    /**
     * Excluded attribute list
     */
    List<FaxRequestAttribute> mExclude = new LinkedList<>();
    /**
     * Shared holder that supplies the destination setting holder during init and is asked to
     * revalidate after each set call that leaves exclusions active.
     */
    final FaxJobSettingDataHolder mJobSettingDataHolder;

    public ExclusiveSetting(FaxJobSettingDataHolder jobSettingHoder){
        mJobSettingDataHolder = jobSettingHoder;
    }

    /**
     * First Init
     */
    public void init() {
        // Clearing first stops a changed machine type from leaving a stale capability exclusion
        // behind; mExclude is left untouched here.
        mCapExclude.clear();
        initFaxMachineType();
    }

    /**
     * ReInit
     */
    public void reInit() {
        init();
    }


    /**
     * Set the specified attributes and the attributes that will be excluded are maintained in the internal list.
     * @param attribute
     */
    public void set(FaxRequestAttribute attribute){
        // 1. Remove from list exclude
        List<FaxRequestAttribute> removeList = new ArrayList<FaxRequestAttribute>();
        // An attribute replaces any earlier choice of the same category. For example, setting
        // another OriginalPreview value after OriginalPreview.ON drops ON and re-enables immediate
        // transmission, unless some other key still blocks it.
        for(FaxRequestAttribute attr : mExclude){
            if(attribute.getCategory().equals(attr.getCategory())){
                removeList.add(attr);
            }
        }
        mExclude.removeAll(removeList);

        // 2. Add to list exclude if blacklist
        FaxRequestAttribute[] attributes = convertAttribute(attribute);
        // Attributes that are not BLACK_LISTS keys are dropped here, so mExclude only ever holds
        // keys and BLACK_LISTS.get in isEnabled never returns null.
        for(FaxRequestAttribute attr : attributes){
            if(BLACK_LISTS.containsKey(attr)){
                mExclude.add(attr);
            }
        }

        // 3. Revalidate and adjust settings
        if(mExclude.size() > 0){
            // Revalidation runs only while at least one exclusion is active. A set call that just
            // clears a category and adds nothing does not trigger it.
            mJobSettingDataHolder.validateSettings();
        }
    }

    FaxRequestAttribute[] convertAttribute(FaxRequestAttribute attribute){
        FaxRequestAttribute[] attributes;
        // A destination setting is turned into zero to three marker attributes, one per condition
        // it meets. For example, a broadcast that contains a group yields DESTINATION_BROADCAST
        // and DESTINATION_HAS_GROUP. The markers carry the DestinationSetting category, so a later
        // destination setting with that category removes them in step 1.
        if(attribute instanceof DestinationSetting){
            List<FaxRequestAttribute> list = new ArrayList<>();
            if(FaxDestinationSettingDataHolder.isBroadcastDestination((DestinationSetting) attribute)){
                list.add(DESTINATION_BROADCAST);
            }
            // The group marker is added for any destination that contains a group, whether or
            // not it is a broadcast.
            if(FaxDestinationSettingDataHolder.hasGroupDestination((DestinationSetting) attribute)){
                list.add(DESTINATION_HAS_GROUP);
            }
            if(FaxDestinationSettingDataHolder.hasIFaxCloudFaxDestination((DestinationSetting) attribute)){
                list.add(DESTINATION_HAS_IFAX_CLOUDFAX);
            }
            attributes = new FaxRequestAttribute[list.size()];
            attributes = list.toArray(attributes);
        }else{
            // Non-destination attributes are checked against the blacklist unchanged.
            attributes = new FaxRequestAttribute[]{attribute};
        }
        return attributes;
    }



    /**
     * Determines whether the specified attribute is enabled
     * @param attribute
     * @return
     *      true: enable
     *      false: disable
     */
    public boolean isEnabled(FaxRequestAttribute attribute){
        // 1. check device capabilities
        if(mCapExclude.contains(attribute)){
            // Capability exclusions win regardless of what is in mExclude.
            return false;
        }

        // 2. check blacklist
        for(FaxRequestAttribute blk : mExclude){
            // Each active key is expanded through BLACK_LISTS. With mExclude holding SendLater.ON,
            // asking about ScanAndSend.IMMEDIATE_TRANSMISSION finds it in that key's array and
            // returns false.
            for(FaxRequestAttribute a : BLACK_LISTS.get(blk)){
                if(a != null && attribute.equals(a)){
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Init exclusive param by Fax Data Transfer Service Setting
     */
    void initFaxMachineType(){
        FaxDestinationSettingDataHolder faxDestinationSettingDataHolder = mJobSettingDataHolder.getDestinationSettingDataHolder();
        // Without a destination setting holder no capability exclusion is added, so every
        // attribute passes the capability check.
        if(faxDestinationSettingDataHolder != null){
            String faxMachineType = faxDestinationSettingDataHolder.getSupportedFaxMachineType();
            FaxRequestAttribute[] bl;
            if("remote_link_fax".equals(faxMachineType)){
                bl = BL_FAXINFO_FAXMACHINETYPE_REMOTELINKFAX;
            }else if("cloud_link_fax".equals(faxMachineType)){
                bl = BL_FAXINFO_FAXMACHINETYPE_CLOUDLINKFAX;
            }else{
                // Machine types other than the two known strings, including null, exclude nothing.
                bl = new FaxRequestAttribute[0];
            }

            for(FaxRequestAttribute attr : bl){
                mCapExclude.add(attr);
            }
        }
    }

    /**
     * Marker attribute with only a category. It serves solely as a blacklist key and category
     * carrier, so every other interface method throws UnsupportedOperationException instead of
     * returning a value.
     */
    static class NoSymboleAttribute implements FaxRequestAttribute{

        /**
         * Compared in set against the category of newly set attributes to decide which markers to
         * drop.
         */
        final Class<?> mCategory;
        NoSymboleAttribute(Class<?> category){
            mCategory = category;
        }

        @Override
        public Class<?> getCategory() {
            return mCategory;
        }

        @Override
        public String getName() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Object getValue() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void applyToJobSetting(JobSetting jobSetting) {
            throw new UnsupportedOperationException();
        }
    }
}
