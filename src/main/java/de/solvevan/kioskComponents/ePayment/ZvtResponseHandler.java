package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.AbortException;
import de.solvevan.kioskComponents.ePayment.exception.CancelPaymentException;
import de.solvevan.kioskComponents.ePayment.exception.CashCropNeededException;
import de.solvevan.kioskComponents.ePayment.exception.CommandException;
import de.solvevan.kioskComponents.ePayment.exception.ConfigException;
import de.solvevan.kioskComponents.ePayment.exception.FirmwareCorruptException;
import de.solvevan.kioskComponents.ePayment.exception.NetdiagnoseNeededException;
import de.solvevan.kioskComponents.ePayment.exception.NoPaymentException;
import de.solvevan.kioskComponents.ePayment.exception.NotLoggedInException;
import de.solvevan.kioskComponents.ePayment.exception.NotSupportedException;
import de.solvevan.kioskComponents.ePayment.exception.OnlineFailedException;
import de.solvevan.kioskComponents.ePayment.exception.PasswordException;
import de.solvevan.kioskComponents.ePayment.exception.PayException;
import de.solvevan.kioskComponents.ePayment.exception.PinpadDefectException;
import de.solvevan.kioskComponents.ePayment.exception.TerminalBusyException;
import de.solvevan.kioskComponents.ePayment.exception.UserException;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

public final class ZvtResponseHandler extends ProtocolBase {

    public static final short processResponse(ZvtPaymentResponse pr, String data, DeviceConfiguration dc) throws PayException {

        return processResponse(pr, data, dc, true, true);

    }

    public static final short processResponse(ZvtPaymentResponse pr, String data, DeviceConfiguration dc, boolean okAutoFinish, boolean nokAutoFinish) throws PayException {

        short ret = -1;

        if (isAck(data)) {
            Log.info("\t<--EFT: " + describeTerminal(dc) + "ok");
            if (okAutoFinish) {
                throwOnErrorCode(pr);
            }
        } else if (isNok(data)) {
            Log.info("\t<--EFT: " + describeTerminal(dc) + "nok");
            ret = 0;
            pr.printReceipt(data);
            if (nokAutoFinish) {
                throwOnErrorCode(pr);
            }
        } else if (isAbort(data)) {
            Log.info("\t<--EFT: " + describeTerminal(dc) + "abort");
            ret = 0;
            pr.printReceipt(data);
            if (nokAutoFinish) {
                handleAbort(pr, data);
            }
        } else {
            Log.info("\t<--EFT: " + describeTerminal(dc) + "message");
            ret = dispatchResponse(pr, data, dc);
        }

        return ret;

    }

    public static final short dispatchResponse(ZvtPaymentResponse pr, String data, DeviceConfiguration dc) throws PayException {

        short ret;

        if (isCompletion(data)) {
            Log.info("\t<--EFT: " + describeTerminal(dc) + "completion");
            ret = 0;
            pr.printReceipt(data);
            applyDataFields(pr, data, dc);
        } else {
            if (isAbort(data)) {
                Log.info("\t<--EFT: " + describeTerminal(dc) + "abort");
                ret = 0;
                pr.printReceipt(data);
                handleAbort(pr, data);
            } else {
                if (isStatusRequest(data)) {
                    Log.info("\t<--EFT: " + describeTerminal(dc) + "status / request goods issue");
                    try {
                        ret = 3;
                        applyDataFields(pr, data, dc);
                    } catch (CommandException ce) {
                        ret = 1;
                    }
                } else {
                    if (isIntermediateStatus(data)) {
                        Log.info("\t<--EFT: " + describeTerminal(dc) + "intermediate status");
                        ret = 1;
                        pr.showText(data);
                        applyStatusBlock(pr, data);
                    } else {
                        if (isPrintLine(data)) {
                            Log.info("\t<--EFT: " + describeTerminal(dc) + "print line");
                            ret = 2;
                            printLine(pr, data);
                        } else {
                            if (isPrintTextBlock(data)) {
                                Log.info("\t<--EFT: " + describeTerminal(dc) + "print textblock");
                                ret = 2;
                                printTextBlock(pr, data);
                            } else {
                                if (isSetDateTime(data)) {
                                    Log.info("\t<--EFT: " + describeTerminal(dc) + "set date time");
                                    ret = 1;
                                    applyDataFields(pr, data, dc);
                                } else {
                                    Log.info("\t<--EFT: " + describeTerminal(dc) + "message");
                                    ret = 1;
                                }
                            }
                        }
                    }
                }
            }
        }

        return ret;

    }

    private static final void throwOnErrorCode(ZvtPaymentResponse pr) throws CommandException, CancelPaymentException, PasswordException, NoPaymentException, OnlineFailedException, NetdiagnoseNeededException, CashCropNeededException, FirmwareCorruptException, AbortException, PinpadDefectException, UserException {

        int errorCode = pr.getLength();
        String errorText = pr.getCommandName();

        if (!pr.isComplete()) {
            TerminalStatusInfo tsi = pr.getStatusInfo();
            tsi.setErrorCode(Integer.valueOf(errorCode));
            tsi.setErrorText(errorText);
            StringBuffer msg = new StringBuffer();
            msg.append("ErrorCode=");
            msg.append("\"");
            String ecs = Integer.toHexString(errorCode);
            if (ecs != null) {
                msg.append(ecs);
            }
            msg.append("\"");
            msg.append(", ");
            msg.append("ErrorText=");
            msg.append("\"");
            if (errorText != null) {
                msg.append(errorText);
            }
            msg.append("\"");
            switch (errorCode) {
                case 0x64:
                case 0x65:
                case 0x66:
                case 0x67:
                case 0x68:
                case 0x6A:
                case 0x6E:
                case 0x71:
                case 0x72:
                case 0x73:
                case 0x78:
                case 0x79:
                case 0x7A:
                case 0x7B:
                case 0x7C:
                case 0x85:
                case 0xA4:
                case 0xB1:
                case 0xB2:
                case 0xB4:
                case 0xB5:
                case 0xB7:
                case 0xB8:
                case 0xC0:
                case 0xC1:
                case 0xC3:
                case 0xC4:
                case 0xC6:
                case 0xC8:
                case 0xC9:
                case 0xCB:
                case 0xCC:
                case 0xCD:
                case 0xD2:
                case 0xDC:
                case 0xDD:
                case 0xDE:
                case 0xE0:
                case 0xE2:
                case 0xE3:
                case 0xE7:
                case 0xE8:
                case 0xE9:
                case 0xEA:
                case 0xEB:
                case 0xEC:
                case 0xED:
                case 0xF1:
                    throw new CancelPaymentException(3, msg.toString(),
                                                     pr);
                case 0x6B:
                    throw new NotLoggedInException(
                        9, msg.toString(), pr);
                case 0x6C:
                    throw new AbortException(
                        18, msg.toString(), pr);
                case 0x6F:
                case 0x9A:
                    throw new FirmwareCorruptException(
                        8, msg.toString(), pr);
                case 0x83:
                case 0xC5:
                    throw new NotSupportedException(
                        8, msg.toString(), pr);
                case 0x89:
                    throw new PinpadDefectException(
                        27, "Die Kommunikation vom MCT zur ACU ist gestört. Mögl. Fehlerursachen: PINPad defekt oder Kabelbruch.", pr);
                case 0x9B:
                case 0xA1:
                case 0xA3:
                    throw new OnlineFailedException(
                        4, msg.toString(), pr);
                case 0x9C:
                case 0xA0:
                    throw new TerminalBusyException(
                        10, msg.toString(), pr);
                case 0xC2:
                    throw new NetdiagnoseNeededException(
                        5, msg.toString(), pr);
                case 0xE4:
                    throw new NotLoggedInException(
                        10, msg.toString(), pr);
                default:
                    throw new CommandException(
                        9, msg.toString(), pr);

            }
        }
    }

    private static final void handleAbort(ZvtPaymentResponse pr, String data) throws AbortException {

        char[] dataC = data.toCharArray();
        TerminalStatusInfo tsi = pr.getStatusInfo();
        if (dataC.length > 2) {
            int lengthByte;
            int commandLength;
            int position;
            position = 1;
            commandLength = dataC[2];
            if (commandLength == 0xFF) {
                if (dataC.length > 4) {
                    commandLength = (dataC[4] << 8) + dataC[3];
                    position = 3;
                }
            }
            lengthByte = position + 1;
            if (dataC.length == commandLength + lengthByte + 1) {
                position = lengthByte;
                if (commandLength > 0) {
                    char errorCode = dataC[++position];
                    String oldErrorText = tsi.getErrorText();
                    String paymentError = PaymentErrorCodes.getErrorMessage(errorCode);
                    String deviceState = DeviceStatusMessages.getStatusMessage(errorCode);
                    String errorText = DataConverter.joinWords(
                        DataConverter.joinWords(oldErrorText, paymentError, false), deviceState, false);
                    tsi.setErrorCode(Integer.valueOf(errorCode));
                    tsi.setErrorText(errorText);
                }
                if (commandLength > 1) {
                    if (dataC[++position] == '\u0006') {
                        parseSegmentLength(pr, data, position);
                    }

                }
            }
        }

        throw new AbortException(9, "Command aborted by EFT.", pr);
    }

    private static final void applyStatusBlock(ZvtPaymentResponse pr, String data) {

        char[] dataC = data.toCharArray();
        TerminalStatusInfo tsi = pr.getStatusInfo();
        if (dataC.length > 2) {
            int lengthByte;
            int commandLength;
            int position;
            position = 1;
            commandLength = dataC[2];
            if (commandLength == 0xFF) {
                if (dataC.length > 4) {
                    commandLength = (dataC[4] << 8) + dataC[3];
                    position = 3;
                }
            }
            lengthByte = position + 1;
            if (dataC.length == commandLength + lengthByte + 1) {
                position = lengthByte;
                if (commandLength > 0) {
                    int number = dataC[++position];
                    tsi.setIntermediateStatus(new Integer(number));
                }
                if (commandLength > 1) {
                    if (dataC[++position] != '\u0006') {
                        int nbOfPrintLines = DataConverter.decodeBcdInt(dataC, position << 1, 2);
                        tsi.setTimeout(Integer.valueOf(nbOfPrintLines));
                        position++;
                    }
                    if (position < commandLength + 3
                            && dataC[position] == '\u0006') {
                        parseSegmentLength(pr, data, position);
                    }
                }
            }
        }

    }

    private static final void printLine(ZvtPaymentResponse pr, String data) {

        String lineSeparator = FileUtil.LINE_SEPARATOR;
        ByteBuffer bb;
        char[] dataC = data.toCharArray();
        if (dataC.length > 2) {
            int commandLength;
            int lengthByte;
            int position;
            position = 1;
            commandLength = dataC[2];
            if (commandLength == 0xFF) {
                if (dataC.length > 4) {
                    commandLength = (dataC[4] << 8) + dataC[3];
                    position = 3;
                }
            }
            lengthByte = position + 1;
            if (dataC.length == commandLength + lengthByte + 1) {
                bb = ByteBuffer.allocate(commandLength - 1
                                              + lineSeparator.length());
                int controlByte = 0x00;
                position = lengthByte;
                if (commandLength > 0) {
                    controlByte = dataC[++position];
                }
                if (commandLength > 1) {
                    if (controlByte != 0xFF) {
                        while ((++position) < commandLength + 3
                                && dataC[position] != '\u0006') {
                            bb.put((byte) dataC[position]);
                        }
                        if (position < commandLength + 3
                                && dataC[position] == '\u0006') {

                            parseSegmentLength(pr, data, position);
                        }
                    } else {
                        // 0xFF: only line feeds, their count follows
                        int nbOfPrintLines = dataC[++position];
                        bb = ByteBuffer.allocate((nbOfPrintLines + 1) * lineSeparator.length());
                        for (int i = 0; i < nbOfPrintLines; i++) {

                            for (int j = 0; j < FileUtil.LINE_SEPARATOR.length();
                                 j++) {

                                bb.put((byte) FileUtil.LINE_SEPARATOR.charAt(j));
                            }
                        }
                    }
                }
                for (int i = 0; i < FileUtil.LINE_SEPARATOR.length(); i++) {

                    bb.put((byte) FileUtil.LINE_SEPARATOR.charAt(i));
                }
                pr.addDisplayBytes(bb);
            }
        }

    }

    private static final void printTextBlock(ZvtPaymentResponse pr, String data) {

        char[] dataC = data.toCharArray();
        if (dataC.length > 2) {
            int lengthByte;
            int commandLength;
            int position;
            position = 1;
            commandLength = dataC[2];
            if (commandLength == 0xFF) {
                if (dataC.length > 4) {
                    commandLength = (dataC[4] << 8) + dataC[3];
                    position = 3;
                }
            }
            lengthByte = position + 1;
            if (dataC.length == commandLength + lengthByte + 1) {
                position = lengthByte + 1;
                while ((position) < dataC.length - 1) {
                    char nextByte = dataC[position];
                    switch (nextByte) {
                        case '\u0006':
                            CounterPair apduLength = parseLength(dataC,
                                                                 position + 1);
                            parseSegmentLength(pr, data, position);
                            position += 1 + apduLength.additionalBytes + apduLength.length;
                            break;
                        default:
                            int segtLength = dataC[position + 1];
                            position += segtLength;
                            break;
                    }
                    position++;
                }
            }
        }

    }

    private static final void applyDataFields(ZvtPaymentResponse pr, String data, DeviceConfiguration dc) throws CommandException {

        char[] dataC = data.toCharArray();
        final TerminalStatusInfo tsi = pr.getStatusInfo();
        if (dataC.length > 2) {
            int lengthByte;
            int commandLength;
            int position;
            position = 1;
            commandLength = dataC[2];
            if (commandLength == 0xFF) {
                if (dataC.length > 4) {
                    commandLength = (dataC[4] << 8) + dataC[3];
                    position = 3;
                }
            }
            lengthByte = position + 1;
            if (dataC.length == commandLength + lengthByte + 1) {
                // bitmap fields; fields that are not stored are skipped
                for (position = lengthByte + 1; position < dataC.length - 1; position++) {
                    switch (dataC[position]) {
                        case '\u0001':
                            tsi.setTimeout(new Integer(dataC[++position]));
                            break;
                        case '\u0002':
                            position++;
                            break;
                        case '\u0003':
                            position++;
                            break;
                        case '\u0004':
                            tsi.setTotalAmount(Long.valueOf(DataConverter.decodeBcdLong(dataC,
                                                                                   (position + 1) << 1, 12)));
                            position += 6;
                            break;
                        case '\u0005':
                            position++;
                            break;
                        case '\u0006': {
                            CounterPair apduLength = parseLength(dataC, position + 1);
                            parseSegmentLength(pr, data, position);
                            position += 1 + apduLength.additionalBytes + apduLength.length;
                            break;
                        }
                        case '\u000b':
                            tsi.setTraceNr(Integer.valueOf(DataConverter.decodeBcdInt(dataC,
                                                                                          (position + 1) << 1, 6)));
                            position += 3;
                            break;
                        case '\f': {
                            int h;
                            int m;
                            int s;
                            h = DataConverter.decodeBcdInt(dataC,
                                                           ++position << 1, 2);
                            m = DataConverter.decodeBcdInt(dataC,
                                                           ++position << 1, 2);
                            s = DataConverter.decodeBcdInt(dataC,
                                                           ++position << 1, 2);
                            Calendar calTime = tsi.getCalendar() == null ? Calendar.getInstance() : tsi.getCalendar();
                            calTime.set(Calendar.HOUR_OF_DAY, h);
                            calTime.set(Calendar.MINUTE, m);
                            calTime.set(Calendar.SECOND, s);
                            tsi.setCalendar(calTime);
                            break;
                        }
                        case '\r': {
                            int month = DataConverter.decodeBcdInt(dataC,
                                                                   ++position << 1, 2) - 1;
                            int day = DataConverter.decodeBcdInt(dataC,
                                                                 ++position << 1, 2);
                            Calendar calDate = tsi.getCalendar() == null ? Calendar.getInstance() : tsi.getCalendar();
                            calDate.set(Calendar.DAY_OF_MONTH, day);
                            calDate.set(Calendar.MONTH, month);
                            tsi.setCalendar(calDate);
                            break;
                        }
                        case '\u000e': {
                            int ccExYear = DataConverter.decodeBcdInt(dataC,
                                                                      ++position << 1, 2) + 2000;
                            int ccExMonth = DataConverter.decodeBcdInt(dataC,
                                                                       ++position << 1, 2) - 1;
                            Calendar expiry = tsi.getExpiry() == null ? Calendar.getInstance() : tsi.getExpiry();
                            expiry.set(Calendar.DAY_OF_MONTH, 1);
                            expiry.set(Calendar.YEAR, ccExYear);
                            expiry.set(Calendar.MONTH, ccExMonth);
                            tsi.setExpiry(expiry);
                            break;
                        }
                        case '\u0017':
                            tsi.setCardSequenceNr(Integer.valueOf(DataConverter.decodeBcdInt(dataC,
                                                                                                 (position + 1) << 1, 4)));
                            position += 2;
                            break;
                        case '\u0019':
                            tsi.setPaymentType(new Integer((short) dataC[++position]));
                            break;
                        case '"': {
                            requireField(dataC, position + 1, 2, pr);
                            int cardNumberLength = (dataC[position + 1] - 0xF0) * 10 + (dataC[position + 2] - 0xF0);
                            requireField(dataC, position + 3, cardNumberLength, pr);
                            tsi.setCardNr(DataConverter.decodeBcdString(dataC,
                                                                            (position + 3) << 1, cardNumberLength << 1));
                            position += cardNumberLength + 2;
                            break;
                        }
                        case '#':
                            position += (dataC[position + 1] - 0xF0) * 10 + (dataC[position + 2] - 0xF0) + 2;
                            break;
                        case '$':
                            position += (dataC[position + 1] - 0xF0) * 100 + (dataC[position + 2] - 0xF0) * 10
                                    + (dataC[position + 3] - 0xF0) + 3;
                            break;
                        case '\'': {
                            position++;
                            char resultCode = dataC[position];
                            String errorText = DataConverter.joinWords(tsi.getErrorText(),
                                                                       PaymentErrorCodes.getErrorMessage(resultCode), false);
                            tsi.setErrorCode(Integer.valueOf(resultCode));
                            tsi.setErrorText(errorText);
                            break;
                        }
                        case ')':
                            tsi.setTerminalId(DataConverter.decodeBcdString(dataC, (position + 1) << 1, 8));
                            position += 4;
                            break;
                        case '*':
                            requireField(dataC, position + 1, 15, pr);
                            tsi.setVuNr(new String(dataC, position + 1, 15));
                            position += 15;
                            break;
                        case '-':
                            position += (dataC[position + 1] - 0xF0) * 10 + (dataC[position + 2] - 0xF0) + 2;
                            break;
                        case '.':
                            position += (dataC[position + 1] - 0xF0) * 100 + (dataC[position + 2] - 0xF0) * 10
                                    + (dataC[position + 3] - 0xF0) + 3;
                            break;
                        case '7':
                            position += 3;
                            break;
                        case ';': {
                            // zero-padded, at most 8 characters
                            requireField(dataC, position + 1, 8, pr);
                            int aidLength;
                            for (aidLength = 0; aidLength < 8 && dataC[position + 1 + aidLength] != '\0'; aidLength++) {
                            }
                            tsi.setAid(new String(dataC, position + 1, aidLength));
                            position += 8;
                            break;
                        }
                        case '<': {
                            requireField(dataC, position + 1, 3, pr);
                            int additionalTextLength = (dataC[position + 1] - 0xF0) * 100
                                    + (dataC[position + 2] - 0xF0) * 10 + (dataC[position + 3] - 0xF0);
                            requireField(dataC, position + 4, additionalTextLength, pr);
                            tsi.setAdditionalText(new String(dataC, position + 4, additionalTextLength));
                            position += additionalTextLength + 3;
                            break;
                        }
                        case '=':
                            tsi.setPassword(DataConverter.decodeBcdString(dataC, (position + 1) << 1, 6));
                            position += 3;
                            break;
                        case 'I':
                            requireField(dataC, position + 1, 2, pr);
                            tsi.setCurrency(DataConverter.hexEncodeEach(
                                new String(dataC, position + 1, 2), ""));
                            position += 2;
                            break;
                        case 'L':
                            position += (dataC[position + 1] - 0xF0) * 10 + (dataC[position + 2] - 0xF0) + 2;
                            break;
                        case '`':
                            position += (dataC[position + 1] - 0xF0) * 100 + (dataC[position + 2] - 0xF0) * 10
                                    + (dataC[position + 3] - 0xF0) + 3;
                            break;
                        case '\u0087':
                            tsi.setReceiptNr(Integer.valueOf(DataConverter.decodeBcdInt(dataC,
                                                                                            (position + 1) << 1, 4)));
                            position += 2;
                            break;
                        case '\u0088':
                            tsi.setTurnoverNr(Integer.valueOf(DataConverter.decodeBcdInt(dataC,
                                                                                             (position + 1) << 1, 6)));
                            position += 3;
                            break;
                        case '\u008a':
                            position++;
                            tsi.setCardType(Integer.valueOf(dataC[position]));
                            break;
                        case '\u008b': {
                            requireField(dataC, position + 1, 2, pr);
                            int cardNameLength = (dataC[position + 1] - 0xF0) * 10 + (dataC[position + 2] - 0xF0);
                            requireField(dataC, position + 3, cardNameLength, pr);
                            tsi.setCardName(new String(dataC, position + 3, cardNameLength));
                            position += cardNameLength + 2;
                            break;
                        }
                        case '\u008c':
                            tsi.setCardTypeNetworkOperator(new Integer(dataC[++position]));
                            break;
                        case '\u0092':
                            position += (dataC[position + 1] - 0xF0) * 100 + (dataC[position + 2] - 0xF0) * 10
                                    + (dataC[position + 3] - 0xF0) + 3;
                            break;
                        case '\u009a':
                            position += (dataC[position + 1] - 0xF0) * 100 + (dataC[position + 2] - 0xF0) * 10
                                    + (dataC[position + 3] - 0xF0) + 3;
                            break;
                        case '\u00a0':
                            tsi.setResultCodeAS(new Integer(dataC[++position]));
                            break;
                        case '\u00a7':
                            position += (dataC[position + 1] - 0xF0) * 10 + (dataC[position + 2] - 0xF0) + 2;
                            break;
                        case '\u00aa':
                            tsi.getCalendar().set(Calendar.YEAR,
                                                  2000 + DataConverter.decodeBcdInt(dataC, (position + 1) << 1, 2));
                            tsi.getCalendar().set(Calendar.MONTH,
                                                  DataConverter.decodeBcdInt(dataC, (position + 2) << 1, 2) - 1);
                            tsi.getCalendar().set(Calendar.DAY_OF_MONTH,
                                                  DataConverter.decodeBcdInt(dataC, (position + 3) << 1, 2));
                            position += 3;
                            break;
                        case '\u00af':
                            position += (dataC[position + 1] - 0xF0) * 100 + (dataC[position + 2] - 0xF0) * 10
                                    + (dataC[position + 3] - 0xF0) + 3;
                            break;
                        case '\u00ba':
                            requireField(dataC, position + 1, 5, pr);
                            tsi.setAidParameter(new String(dataC, position + 1, 5));
                            position += 5;
                            break;
                        case '\u00d0':
                            position++;
                            break;
                        case '\u00d1':
                            position += (dataC[position + 1] - 0xF0) * 10 + (dataC[position + 2] - 0xF0) + 2;
                            break;
                        case '\u00d2':
                            position++;
                            break;
                        case '\u00d3':
                            position++;
                            break;
                        case '\u00e0':
                            position++;
                            break;
                        case '\u00e1':
                        case '\u00e2':
                        case '\u00e3':
                        case '\u00e4':
                        case '\u00e5':
                        case '\u00e6':
                        case '\u00e7':
                        case '\u00e8':
                            position += (dataC[position + 1] - 0xF0) * 10 + (dataC[position + 2] - 0xF0) + 2;
                            break;
                        case '\u00e9':
                            position++;
                            break;
                        case '\u00ea':
                            position++;
                            break;
                        case '\u00eb':
                            position += 8;
                            break;
                        case '\u00f0':
                            position++;
                            break;
                        case '\u00f1':
                        case '\u00f2':
                        case '\u00f3':
                        case '\u00f4':
                        case '\u00f5':
                        case '\u00f6':
                        case '\u00f7':
                        case '\u00f8':
                            position += (dataC[position + 1] - 0xF0) * 10 + (dataC[position + 2] - 0xF0) + 2;
                            break;
                        case '\u00f9':
                            position++;
                            break;
                        case '\u00fa':
                            position++;
                            break;
                        case '\u00fb':
                            position++;
                            break;
                        case '\u00fc':
                            position++;
                            break;
                        default:
                            position++;
                            break;
                    }
                }

                if ((tsi.getErrorCode() != null) && (tsi.getErrorCode().intValue() != 0)
                        && ((tsi.getErrorCode().intValue() != 0xCC) || dc.getUseInternalPrinter())) {
                    throw new CommandException(9, "Command failed.", pr);
                }
            }
        }

    }

    private static void requireField(char[] dataC, int offset, int count, ZvtPaymentResponse pr) throws CommandException {
        if (offset < 0 || count < 0 || offset > dataC.length - count) {
            throw new CommandException(9, "Invalid field length.", pr);
        }
    }

    private static final int parseSegmentLength(ZvtPaymentResponse pr, String data, int position) {

        char[] dataC = data.toCharArray();
        int length;
        if (dataC[position] == '\u001f') {
            position++;
        }
        if (position + 1 >= dataC.length) {
            return 0;
        }
        if (dataC[position + 1] < 0x80) {
            length = dataC[position + 1];
            position += 2;
        } else {
            if (dataC[position + 1] == 0x81 && position + 2 < dataC.length) {
                length = dataC[position + 2];
                position += 3;
            } else {
                if (dataC[position + 1] == 0x82 && position + 3 < dataC.length) {
                    length = (dataC[position + 2] << 8) + dataC[position + 3];
                    position += 4;
                } else {
                    return 0;
                }
            }
        }

        parseTlv(pr, dataC, position, length, null);

        return length;
    }

    private static final void parseTlv(ZvtPaymentResponse pr, char[] dataC, int position, int length, List textLines) {

        final TerminalStatusInfo tsi = pr.getStatusInfo();
        StringBuilder header = new StringBuilder();
        CounterPair tl;
        int end = Math.min(position + length, dataC.length);
        for (int i = position; i < end; i += tl.additionalBytes + tl.length, i++) {
            int lengthPos = dataC[i] == '\u001f' ? i + 2 : i + 1;
            if (lengthPos >= end) {
                break;
            }
            CounterPair next = parseLength(dataC, lengthPos);
            if (next.length < 0 || lengthPos + 1 + next.additionalBytes + next.length > end) {
                break;
            }
            switch (dataC[i]) {
                case '\u0001':
                    i++;
                    tl = parseLength(dataC, i);
                    break;
                case '\u0007':
                    i++;
                    tl = parseLength(dataC, i);
                    header.append(
                        new String(dataC, i + 1 + tl.additionalBytes,
                                   tl.length).trim()).append(FileUtil.LINE_SEPARATOR);
                    break;
                case '\b':
                    i++;
                    tl = parseLength(dataC, i);
                    tsi.setReceiptNr(Integer.valueOf(DataConverter.decodeBcdInt(dataC,
                                                                                    (i + 1 + tl.additionalBytes) << 1, tl.length << 1)));
                    break;
                case '\t':
                    i++;
                    tl = parseLength(dataC, i);
                    if ((dataC[i + 1 + tl.additionalBytes] & 0x80) == 0x80) {
                        if ((textLines != null) && (header.length() != 0)) {
                            textLines.add(header.toString());
                            header.delete(0, header.length());
                        }
                    }
                    break;
                case '\u000b':
                    i++;
                    tl = parseLength(dataC, i);
                    break;
                case '\f':
                    i++;
                    tl = parseLength(dataC, i);
                    break;
                case '\u0010':
                    i++;
                    tl = parseLength(dataC, i);
                    tsi.setMerchantDisplayColumns(Integer.valueOf(DataConverter.decodeBcdInt(dataC,
                                                                                     (i + 1 + tl.additionalBytes) << 1, 2)));
                    tsi.setMerchantDisplayLines(Integer.valueOf(DataConverter.decodeBcdInt(dataC,
                                                                                   (i + 2 + tl.additionalBytes) << 1, 2)));
                    break;
                case '\u0011':
                    i++;
                    tl = parseLength(dataC, i);
                    tsi.setCustomerDisplayColumns(Integer.valueOf(DataConverter.decodeBcdInt(dataC,
                                                                                     (i + 1 + tl.additionalBytes) << 1, 2)));
                    tsi.setCustomerDisplayLines(Integer.valueOf(DataConverter.decodeBcdInt(dataC,
                                                                                   (i + 2 + tl.additionalBytes) << 1, 2)));
                    break;
                case '\u0012':
                    i++;
                    tl = parseLength(dataC, i);
                    tsi.setPrinterLineLength(Integer.valueOf(DataConverter.decodeBcdInt(dataC,
                                                                                     (i + 1 + tl.additionalBytes) << 1, 2)));
                    break;
                case '\u0013':
                    i++;
                    tl = parseLength(dataC, i);
                    break;
                case '\u0014': {
                    i++;
                    tl = parseLength(dataC, i);
                    String charsetName;
                    switch (dataC[i + 1 + tl.additionalBytes]) {
                        case '\0':
                            charsetName = "ASCII";
                            break;
                        case '\u0001':
                            charsetName = "ISO_8859-1";
                            break;
                        case '\u0002':
                            charsetName = "ISO_8859-2";
                            break;
                        case '\u0003':
                            charsetName = "ISO_8859-3";
                            break;
                        case '\u0004':
                            charsetName = "ISO_8859-4";
                            break;
                        case '\u0005':
                            charsetName = "ISO_8859-5";
                            break;
                        case '\u0006':
                            charsetName = "ISO_8859-6";
                            break;
                        case '\u0007':
                            charsetName = "ISO_8859-7";
                            break;
                        case '\b':
                            charsetName = "ISO_8859-8";
                            break;
                        case '\t':
                            charsetName = "ISO_8859-9";
                            break;
                        case '\n':
                            charsetName = "ISO_8859-10";
                            break;
                        case '\u000b':
                            charsetName = "ISO_8859-11";
                            break;
                        case '\r':
                            charsetName = "ISO_8859-13";
                            break;
                        case '\u000e':
                            charsetName = "ISO_8859-14";
                            break;
                        case '\u000f':
                            charsetName = "ISO_8859-15";
                            break;
                        case '\u0010':
                            charsetName = "ISO_8859-16";
                            break;
                        case '\u00fe':
                            charsetName = "UTF-8";
                            break;
                        default:
                            charsetName = "IBM437";
                            break;
                    }
                    tsi.setCharset(charsetName);
                    break;
                }
                case '\u0015':
                    i++;
                    tl = parseLength(dataC, i);
                    break;
                case '\u001a': {
                    i++;
                    tl = parseLength(dataC, i);
                    int value = 0;
                    for (int j = 0; j < tl.length; j++) {
                        value = (value << 8) + dataC[i + 1 + tl.additionalBytes + j];
                    }
                    tsi.setMaxLenAPDU(Integer.valueOf(value));
                    break;
                }
                case '\u001f':
                    // two-byte tags
                    i++;
                    switch (dataC[i]) {
                        case '\u0007':
                            i++;
                            tl = parseLength(dataC, i);
                            tsi.setReceiptType(new Integer(dataC[i + 1 + tl.additionalBytes]));
                            break;
                        case '\b':
                            i++;
                            tl = parseLength(dataC, i);
                            break;
                        case '\t':
                            i++;
                            tl = parseLength(dataC, i);
                            break;
                        case '\n':
                            i++;
                            tl = parseLength(dataC, i);
                            break;
                        case '\u000b':
                            i++;
                            tl = parseLength(dataC, i);
                            break;
                        case '\u0010':
                            i++;
                            tl = parseLength(dataC, i);
                            tsi.setCardholderAuthentication(Integer.valueOf(dataC[i + 1 + tl.additionalBytes]));
                            break;
                        case '\u0011':
                            i++;
                            tl = parseLength(dataC, i);
                            tsi.setOnline(dataC[i + 1 + tl.additionalBytes] == '\u0001');
                            break;
                        case '\u0012':
                            i++;
                            tl = parseLength(dataC, i);
                            tsi.setCardReaderType(Integer.valueOf(dataC[i + 1 + tl.additionalBytes]));
                            break;
                        case '\u0013':
                            i++;
                            tl = parseLength(dataC, i);
                            break;
                        case '\u0014':
                            i++;
                            tl = parseLength(dataC, i);
                            tsi.setCardId(new String(dataC, i + 1 + tl.additionalBytes,
                                                           tl.length));
                            break;
                        case '\u0016':
                            i++;
                            tl = parseLength(dataC, i);
                            try {
                                tsi.setExtendedError(Long.valueOf(DataConverter.readBigEndianLong(dataC,
                                                                                                   i + 1 + tl.additionalBytes, tl.length)));
                            } catch (Throwable e) {
                            }
                            break;
                        case '\u0017':
                            i++;
                            tl = parseLength(dataC, i);
                            tsi.setExtendedErrorText(new String(dataC, i + 1 + tl.additionalBytes, tl.length));
                            break;
                        case '+':
                            i++;
                            tl = parseLength(dataC, i);
                            tsi.setTraceNr(Integer.valueOf(DataConverter.decodeBcdInt(dataC,
                                                                                          (i + 1 + tl.additionalBytes) << 1, tl.length << 1)));
                            break;
                        default:
                            i++;
                            tl = parseLength(dataC, i);
                            break;
                    }
                    break;
                case ' ':
                    i++;
                    tl = parseLength(dataC, i);
                    break;
                case '!':
                    i++;
                    tl = parseLength(dataC, i);
                    break;
                case '"':
                    i++;
                    tl = parseLength(dataC, i);
                    break;
                case '$': {
                    List<String> lines = new Vector<>();
                    i++;
                    tl = parseLength(dataC, i);
                    if (tl.length > 0) {
                        parseTlv(pr, dataC, i + 1 + tl.additionalBytes, tl.length, lines);
                    }
                    for (String line : lines) {
                        pr.sendMessage(line);
                    }
                    break;
                }
                case '%': {
                    List<String> lines = new Vector<>();
                    i++;
                    tl = parseLength(dataC, i);
                    if (tl.length > 0) {
                        parseTlv(pr, dataC, i + 1 + tl.additionalBytes, tl.length, lines);
                    }
                    for (String line : lines) {
                        pr.addDisplayLine(line);
                    }
                    break;
                }
                case '&':
                    i++;
                    tl = parseLength(dataC, i);
                    break;
                case '\'':
                    i++;
                    tl = parseLength(dataC, i);
                    parseTlv(pr, dataC, i + 1 + tl.additionalBytes,
                             tl.length, null);
                    break;
                case '(':
                    i++;
                    tl = parseLength(dataC, i);
                    break;
                case '/':
                    i++;
                    tl = parseLength(dataC, i);
                    parseTlv(pr, dataC, i + 1 + tl.additionalBytes,
                             tl.length, null);
                    break;
                case 'E':
                    i++;
                    tl = parseLength(dataC, i);
                    break;
                case 'F':
                    i++;
                    tl = parseLength(dataC, i);
                    tsi.setEmvCustomerData(new String(dataC, i + 1 + tl.additionalBytes, tl.length));
                    break;
                case 'G':
                    i++;
                    tl = parseLength(dataC, i);
                    tsi.setEmvMerchantData(new String(dataC, i + 1 + tl.additionalBytes, tl.length));
                    break;
                case '`':
                    i++;
                    tl = parseLength(dataC, i);
                    break;
                case 'a':
                    i++;
                    tl = parseLength(dataC, i);
                    break;
                case 'c':
                    i++;
                    tl = parseLength(dataC, i);
                    break;
                case '\u00e1':
                    i++;
                    tl = parseLength(dataC, i);
                    break;
                case '\u00e2':
                    i++;
                    tl = parseLength(dataC, i);
                    break;
                default:
                    i++;
                    tl = parseLength(dataC, i);
                    break;
            }
        }

        if ((header.length() > 0) && (textLines != null)) {
            textLines.add(header.toString());
        }
    }

    private static final String encodingName(int encodingCode) {
        String encodingName;
        switch (encodingCode) {
            case 0:
                encodingName = "ASCII";
                break;
            case 1:
                encodingName = "ISO_8859-1";
                break;
            case 2:
                encodingName = "ISO_8859-2";
                break;
            case 3:
                encodingName = "ISO_8859-3";
                break;
            case 4:
                encodingName = "ISO_8859-4";
                break;
            case 5:
                encodingName = "ISO_8859-5";
                break;
            case 6:
                encodingName = "ISO_8859-6";
                break;
            case 7:
                encodingName = "ISO_8859-7";
                break;
            case 8:
                encodingName = "ISO_8859-8";
                break;
            case 9:
                encodingName = "ISO_8859-9";
                break;
            case 10:
                encodingName = "ISO_8859-10";
                break;
            case 11:
                encodingName = "ISO_8859-11";
                break;
            case 13:
                encodingName = "ISO_8859-13";
                break;
            case 14:
                encodingName = "ISO_8859-14";
                break;
            case 15:
                encodingName = "ISO_8859-15";
                break;
            case 16:
                encodingName = "ISO_8859-16";
                break;
            case 0xfe:
                encodingName = "UTF-8";
                break;
            default:
                encodingName = "IBM437";
        }
        return encodingName;
    }

    public static final boolean isAck(String response) {

        if ((response != null)
                && (response.length() > 1)
                && (response.charAt(0) == CommandCodes.commandCode27[0])
                && (response.charAt(1) == CommandCodes.commandCode27[1])) {
            return true;
        }
        return false;
    }

    public static final boolean isNok(String response) {

        if ((response != null) && (response.length() > 1) && (response.charAt(0) == 0x84)) {
            return true;
        }

        return false;
    }

    public static final boolean isCompletion(String response) {

        if ((response != null)
                && (response.length() > 1)
                && (response.charAt(0) == CommandCodes.commandCode31[0])
                && (response.charAt(1) == CommandCodes.commandCode31[1])) {
            return true;
        }

        return false;
    }

    private static boolean isAbort(String response) {

        if ((response != null) && (response.length() > 1) && (response.charAt(0) == CommandCodes.commandCode32[0]) && (response
                .charAt(1) == CommandCodes.commandCode32[1])) {
            return true;
        }
        return false;
    }

    private static boolean isStatusRequest(String response) {

        if ((response != null) && (response.length() > 1) && (response.charAt(0) == CommandCodes.commandCode29[0]) && (response
                .charAt(1) == CommandCodes.commandCode29[1])) {
            return true;
        }
        return false;
    }

    public static boolean isIntermediateStatus(String response) {

        if ((response != null) && (response.length() > 1) && (response.charAt(0) == CommandCodes.commandCode30[0]) && (response
                .charAt(1) == CommandCodes.commandCode30[1])) {
            return true;
        }
        return false;
    }

    private static boolean isPrintLine(String response) {

        if ((response != null) && (response.length() > 1) && (response.charAt(0) == CommandCodes.commandCode33[0]) && (response
                .charAt(1) == CommandCodes.commandCode33[1])) {
            return true;
        }
        return false;
    }

    private static boolean isPrintTextBlock(String response) {

        if ((response != null) && (response.length() > 1) && (response.charAt(0) == CommandCodes.commandCode34[0]) && (response
                .charAt(1) == CommandCodes.commandCode34[1])) {
            return true;
        }
        return false;
    }

    private static boolean isSetDateTime(String data) {

        if ((data != null) && (data.length() > 1) && (data.charAt(0) == CommandCodes.commandCode28[0]) && (data
                .charAt(1) == CommandCodes.commandCode28[1])) {
            return true;
        }
        return false;
    }

    public static boolean isReceiptStatus(String data) {

        if ((data != null) && (data.length() > 1) && (data.charAt(0) == 0x84) && ((data.charAt(1) == 0x9c) || (data
                .charAt(1) == 0xa0))) {
            return true;
        }
        return false;
    }

    public static boolean isSpecialStatus(String data) {

        if ((data != null) && (data.length() > 1) && (data.charAt(0) == 0x84) && (data.charAt(1) == 0x6c9c)) {
            return true;
        }
        return false;
    }

    private static String buildErrorReport(ZvtPaymentResponse pr) {

        short sc = EftBase.sendCounter;
        short rc = EftBase.receiveCounter;
        int errorCode = pr.getLength();
        String errorText = pr.getCommandName();
        StringBuilder sb = new StringBuilder();
        sb.append(FileUtil.LINE_SEPARATOR);
        sb.append("----------------------------------------");
        sb.append(FileUtil.LINE_SEPARATOR);
        sb.append("    ZVT-Befehl: ");
        sb.append((sc < 0x10 ? "0" + Integer.toHexString(sc) : Integer.toHexString(sc)));
        sb.append(" ");
        sb.append((rc < 0x10 ? "0" + Integer.toHexString(rc) : Integer.toHexString(rc)));
        sb.append(FileUtil.LINE_SEPARATOR);
        sb.append("    Fehlercode: ");
        sb.append((errorCode < 0x10 ? "0" + Integer.toHexString(errorCode) : Integer
                .toHexString(errorCode)));
        sb.append(FileUtil.LINE_SEPARATOR);
        sb.append("    Fehlertext: ");
        sb.append(errorText);
        sb.append(FileUtil.LINE_SEPARATOR);
        sb.append("----------------------------------------");
        sb.append(FileUtil.LINE_SEPARATOR);
        String ret = sb.toString();
        Log.debug(ret);
        return ret;
    }

    public static void startDiagnoseThreads(ZVTEFTDevice device) {

        if (FinalMessage.isCashCropNeeded()) {
            ZvtCashCropThread.launch(device);
        }

        if (FinalMessage.isDiagnoseNeeded()) {
            Ep2DiagnoseThread.launch(device, (short) 1);
        }

        if (FinalMessage.isExtendedDiagnoseNeeded()) {
            Ep2DiagnoseThread.launch(device, (short) 2);
        }

        if (FinalMessage.isTkmDiagnoseNeeded()) {
            Ep2DiagnoseThread.launch(device, (short) 3);
        }

        if (FinalMessage.isEmvDiagnoseNeeded()) {
            Ep2DiagnoseThread.launch(device, (short) 4);
        }

        if (FinalMessage.isReserved()) {
            StatusEnquiryThread.launch(device);
        }

    }

    private static String describeTerminal(DeviceConfiguration dc) throws ConfigException {
        return "[" + dc.getTerminalID() + "] ";
    }
}
