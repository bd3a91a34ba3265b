/*
 * Holds one backend whitelist entry as a plain mutable bean, with no checks between each setter
 * and its getter. Terminal ids come in two layers, a default id and per-scheme overrides, and
 * getTerminalId(scheme) resolves between them. Both status fields start as INVALID and the
 * required encryption starts empty, so an entry that was never filled in reads as invalid rather
 * than null. The version strings and requirement lists stay null until they are set.
 */
package io.mpos.shared.provider;

import io.mpos.paymentdetails.PaymentDetailsScheme;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An accessory the merchant may use, as the backend lists it: its identity, the software,
 * firmware and configuration it must run, and the state of its encryption and updates.
 */
public class WhitelistAccessory {

    public enum EncryptionStatus {
        OK,
        INVALID
    }

    public enum UpdateStatus {
        OK,
        INVALID
    }

    public enum RequiredEncryption {
        GENERIC,
        SRED,
        PIN
    }

    private String mIdentifier;
    private String mSerialNumber;
    private String mTerminalId;
    /**
     * A final EnumMap that only setTerminalIds fills; its keys stay in the scheme enum's
     * declaration order and cannot be null.
     */
    private final Map<PaymentDetailsScheme, String> mTerminalIds = new EnumMap<>(PaymentDetailsScheme.class);
    private String mSoftwareVersion;
    private String mFirmwareVersion;
    private String mConfigurationVersion;
    /**
     * Null until the matching setter runs; the getter returns whatever list was stored, not a
     * copy.
     */
    private List<WhitelistAccessoryRequirement> mRequiredSoftware;
    private List<WhitelistAccessoryRequirement> mRequiredFirmware;
    private List<WhitelistAccessoryRequirement> mRequiredConfiguration;
    private EncryptionStatus mEncryptionStatus = EncryptionStatus.INVALID;
    private UpdateStatus mUpdateStatus = UpdateStatus.INVALID;
    /**
     * Starts as an empty EnumSet, so iterating getRequiredEncryption on an unfilled entry finds no
     * kinds rather than null; the setter replaces the set object itself.
     */
    private Set<RequiredEncryption> mRequiredEncryption = EnumSet.noneOf(RequiredEncryption.class);

    /**
     * The backend's identifier of this whitelist entry.
     */
    public String getIdentifier() {
        return mIdentifier;
    }

    public void setIdentifier(String identifier) {
        mIdentifier = identifier;
    }

    /**
     * The kinds of encryption the accessory must have set up.
     */
    public Set<RequiredEncryption> getRequiredEncryption() {
        // Returns the stored set itself, so adding to it changes this entry.
        return mRequiredEncryption;
    }

    public void setRequiredEncryption(Set<RequiredEncryption> requiredEncryption) {
        mRequiredEncryption = requiredEncryption;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        mSerialNumber = serialNumber;
    }

    public String getTerminalId() {
        return mTerminalId;
    }

    public void setTerminalId(String terminalId) {
        mTerminalId = terminalId;
    }

    /** The terminal id the backend gave for the scheme, else the reader's default one. */
    public String getTerminalId(PaymentDetailsScheme scheme) {
        // A scheme with no entry, or a null scheme, makes get return null and falls back to
        // mTerminalId; with scheme A mapped to T2 and default T1, scheme A yields T2 and every
        // other scheme yields T1.
        String terminalId = mTerminalIds.get(scheme);
        return terminalId != null ? terminalId : mTerminalId;
    }

    public void setTerminalIds(Map<PaymentDetailsScheme, String> terminalIds) {
        // Clearing first makes the call a full replacement: a scheme missing from the new map
        // loses its old override. The entries are copied, so later changes to the caller's map do
        // not reach this entry.
        mTerminalIds.clear();
        mTerminalIds.putAll(terminalIds);
    }

    public String getSoftwareVersion() {
        return mSoftwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        mSoftwareVersion = softwareVersion;
    }

    public String getFirmwareVersion() {
        return mFirmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        mFirmwareVersion = firmwareVersion;
    }

    public String getConfigurationVersion() {
        return mConfigurationVersion;
    }

    public void setConfigurationVersion(String configurationVersion) {
        mConfigurationVersion = configurationVersion;
    }

    public List<WhitelistAccessoryRequirement> getRequiredSoftware() {
        return mRequiredSoftware;
    }

    public void setRequiredSoftware(List<WhitelistAccessoryRequirement> requiredSoftware) {
        mRequiredSoftware = requiredSoftware;
    }

    public List<WhitelistAccessoryRequirement> getRequiredFirmware() {
        return mRequiredFirmware;
    }

    public void setRequiredFirmware(List<WhitelistAccessoryRequirement> requiredFirmware) {
        mRequiredFirmware = requiredFirmware;
    }

    public List<WhitelistAccessoryRequirement> getRequiredConfiguration() {
        return mRequiredConfiguration;
    }

    public void setRequiredConfiguration(List<WhitelistAccessoryRequirement> requiredConfiguration) {
        mRequiredConfiguration = requiredConfiguration;
    }

    public EncryptionStatus getEncryptionStatus() {
        return mEncryptionStatus;
    }

    public void setEncryptionStatus(EncryptionStatus encryptionStatus) {
        mEncryptionStatus = encryptionStatus;
    }

    public UpdateStatus getUpdateStatus() {
        return mUpdateStatus;
    }

    public void setUpdateStatus(UpdateStatus updateStatus) {
        mUpdateStatus = updateStatus;
    }

    @Override
    public String toString() {
        // Shows only the serial number, the default terminal id and the two statuses; per-scheme
        // ids, versions and requirements are left out.
        return "WhitelistAccessory{serialNumber='" + mSerialNumber + "', terminalId='" + mTerminalId
                + "', encryptionStatus=" + mEncryptionStatus + ", updateStatus=" + mUpdateStatus + "}";
    }
}
