/*
 * Parses an advertisement payload made of two fields: a service identifier, then a
 * manufacturer-specific block. Each field is laid out as a length byte, a type byte and the value.
 * The constructor walks one index through the bytes. It uses readLength to check each length
 * against the end of the array and readAllowedType to check each type byte. It throws SdkException
 * on empty, short or malformed input.
 */
package com.ralrelix.sdk.t0;

import com.ralrelix.sdk.util.HexFormatter;
import com.ralrelix.sdk.errors.SdkException;

import java.util.Arrays;

public final class AdvertisementData {

    public byte[] serviceId;

    public ManufacturerSpecificData manufacturerData;

    public static final byte[] validTypes = new byte[]{0x03, 0x07};

    public static final byte[] validFlags = new byte[]{(byte) 0xff};

    public AdvertisementData(byte[] advertisementBytes) {
        byte currentIndex = 0;
        byte serviceIdLength = 0;
        byte manufacturerDataLength = 0;
        byte manufacturerDataIndex = 0;
        if (advertisementBytes == null || advertisementBytes.length == 0) {
            throw new SdkException(4);
        }

        // Example: for 03 03 AA BB 05 FF 01 02 03 04, the length byte 3 also counts the type byte,
        // so readLength returns 2 and serviceId becomes AA BB. The next length, 5, yields the 4
        // bytes from offset 6, so id is 01 02 and data is 03 04.
        serviceIdLength = readLength(advertisementBytes, currentIndex);

        currentIndex++;
        this.readAllowedType(advertisementBytes, currentIndex, validTypes);

        currentIndex++;
        // Only 2-byte or 16-byte identifiers are accepted.
        if (serviceIdLength != 2 && serviceIdLength != 16) {
            throw new SdkException(5);
        }
        serviceId = Arrays.copyOfRange(advertisementBytes, currentIndex, currentIndex + serviceIdLength);

        currentIndex += serviceIdLength;
        manufacturerDataLength = readLength(advertisementBytes, currentIndex);
        currentIndex++;
        this.readAllowedType(advertisementBytes, currentIndex, validFlags);
        currentIndex++;

        // At least two bytes are needed to split off the id below.
        if (manufacturerDataLength < 2) {
            throw new SdkException(4);
        }

        manufacturerData = new ManufacturerSpecificData();
        manufacturerData.setRaw((Arrays.copyOfRange(advertisementBytes, currentIndex, currentIndex + manufacturerDataLength)));
        manufacturerData.setId((Arrays.copyOfRange(advertisementBytes, currentIndex, currentIndex + 2)));
        manufacturerData.setData((Arrays.copyOfRange(advertisementBytes, currentIndex + 2, currentIndex + manufacturerDataLength)));

    }

    public final byte readLength(byte[] advertisement, byte index) {
        if (advertisement != null && index < advertisement.length && index >= 0) {
            byte length = (byte) (advertisement[index] & 0xff);
            // The field's length must fit after its length byte, so index + length has to stay
            // below the array length. The returned count leaves out the type byte.
            if (advertisement.length > index + length) {
                return --length;
            } else {
                throw new SdkException(4);
            }
        } else {
            throw new SdkException(4);
        }
    }

    public final byte readAllowedType(byte[] advertisement, byte index, byte[] allowedTypes) {
        byte serviceTypeLength = 0;
        if (advertisement != null && index < advertisement.length && index >= 0) {
            serviceTypeLength = (byte) (advertisement[index] & 0xff);
            for (byte element : allowedTypes) {
                if (serviceTypeLength == element) {
                    return serviceTypeLength;
                }
            }
            throw new SdkException(5);
        } else {
            throw new SdkException(4);
        }
    }

    @Override
    public final String toString() {

        return String.format("AdvertisementData:[serviceId:%s], [manufacturerSpecificData: %s", HexFormatter.toHex(serviceId), manufacturerData.toString());

    }
}
