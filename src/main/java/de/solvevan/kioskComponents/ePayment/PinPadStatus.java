/*
 * Holds the identity strings and status words a PIN pad reports, and turns the removal-protection
 * status into text. Bit 15 of status marks the protection as available. The low 8 bits are
 * individual alarm flags, decoded in describeStatus and summarised by hasAlarm. Until status is
 * filled in it is 0, which reads as "not available".
 */
package de.solvevan.kioskComponents.ePayment;

public final class PinPadStatus {
    public String persistentDataRevision = "";
    public String cdfIdentificationCode = "";
    public String cdfSoftwareRevision = "";
    public String hgn = "";
    public int status = 0;
    public int emvKernelState = 0;

    public final boolean isAvailable() {
        // Tests bit 15, since 0x8000 equals 32768. For example, status 0x8000 gives true and
        // 0x00FF gives false.
        return (this.status & 0x8000) == 32768;
    }

    public final boolean hasAlarm() {
        // Alarm bits count only when bit 15 is set. For example, 0x8001 gives true, but 0x0001
        // gives false even though bit 0 is set.
        return this.isAvailable() && (this.status & 0xFF) != 0;
    }

    @Override
    public final String toString() {
        return FileUtil.LINE_SEPARATOR
                + "---------- PINPad-Status ----------" + FileUtil.LINE_SEPARATOR
                + " HGN.........................: " + this.hgn + FileUtil.LINE_SEPARATOR
                + " CDF identification code.....: " + this.cdfIdentificationCode + FileUtil.LINE_SEPARATOR
                + " CDF software revision.......: " + this.cdfSoftwareRevision + FileUtil.LINE_SEPARATOR
                + " revision of persistent data.: " + this.persistentDataRevision + FileUtil.LINE_SEPARATOR
                + " EMV kernel..................: " + (this.emvKernelState == 1 ? "Loaded" : "Not loaded") + "[" + DataConverter.intToHexLiteral(this.emvKernelState) + "]" + FileUtil.LINE_SEPARATOR
                + " removal protection..........: " + this.describeStatus() + "[" + DataConverter.intToHexLiteral(this.status) + "]" + FileUtil.LINE_SEPARATOR
                + "-----------------------------------";
    }

    /**
     * Appends one phrase for each set bit, from bit 0 to bit 7, so several alarms combine. For
     * example, 0x8003 yields "Available. Power supply alarm. Conductor path A alarm. ". Bits 8 to
     * 14 are ignored. "No alarm." is added only when the whole low byte is zero.
     */
    private String describeStatus() {
        if (!this.isAvailable()) {
            return "Not available";
        }
        StringBuffer description = new StringBuffer("Available. ");
        if ((this.status & 1) == 1) {
            description.append("Power supply alarm. ");
        }
        if ((this.status & 2) == 2) {
            description.append("Conductor path A alarm. ");
        }
        if ((this.status & 4) == 4) {
            description.append("Conductor path B alarm. ");
        }
        if ((this.status & 8) == 8) {
            description.append("Conductor path C alarm. ");
        }
        if ((this.status & 0x10) == 16) {
            description.append("Case protected alarm. ");
        }
        if ((this.status & 0x20) == 32) {
            description.append("Device removal alarm. ");
        }
        if ((this.status & 0x40) == 64) {
            description.append("Alarm: Device removal alarm prepared to reset. ");
        }
        if ((this.status & 0x80) == 128) {
            description.append("Alarm: Physical status of the removal switch 1=closed. ");
        }
        if ((this.status & 0xFF) == 0) {
            description.append("No alarm.");
        }
        return description.toString();
    }
}
