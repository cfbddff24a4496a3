package com.solvavo.middleware.utilities;

import com.wellato.adapter.model.ByteRange;
import com.wellato.adapter.model.DefaultByteRange;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class ByteRangeUtil {

    public static boolean isRangeValid(String requestedRange) {
        // Spaces are removed only for this check, so other whitespace fails the match. Either
        // bound may be empty, e.g. "bytes=500-" or "bytes=-500".
        requestedRange = requestedRange.replaceAll(" ", "");  // Replace the space from range
        return requestedRange.matches("^bytes=\\d*-\\d*(,\\d*-\\d*)*$");
    }

    /**
     * This method returns list of ByteRanges populated from Range header
     *
     * @param rangeHeader - Range header from request
     * @return the requested byte ranges, empty if the header is invalid
     */
    public static List<ByteRange> getStartAndEndPosition(String rangeHeader) {
        String requestedRange;
        // Skips the "bytes" prefix
        int rangeStartingPosition = 5;
        List<ByteRange> position = new ArrayList<>();
        if (isRangeValid(rangeHeader)) {
            // For example, "bytes = 0-99, 200-" becomes "0-99,200-".
            requestedRange = rangeHeader.substring(rangeStartingPosition).replaceAll("\\s+", "").replace("=", "");
            String[] allRequestedByteRanges = requestedRange.split(",");
            for (String eachBytes : allRequestedByteRanges) {
                position.add(processByteRange(eachBytes));
            }
        }
        // For invalid range would be returning an empty ranges list.
        return position;
    }

    /**
     * This method process single byte range
     *
     * @param eachBytes a single "start-end" range
     * @return the byte range with its start and end, where given
     */
    public static ByteRange processByteRange(final String eachBytes) {
        DefaultByteRange byteRange = new DefaultByteRange();
        // split keeps trailing empty strings: "5-" gives ["5", ""], an open end, "-" gives ["", ""],
        // no bound, "-500" gives ["", "500"] with no start, and "0-99" sets both. Values are
        // BigInteger, so any number of digits parses.
        String[] byteRangePosition = eachBytes.split("-", -1);
        if (StringUtils.isNotBlank(byteRangePosition[0])) {
            byteRange.setStart(new BigInteger(byteRangePosition[0]));
        }
        if (eachBytes.endsWith("-") && byteRangePosition.length == 1) {
            return byteRange;
        }
        if (StringUtils.isNotBlank(byteRangePosition[1])) {
            byteRange.setEnd(new BigInteger(byteRangePosition[1]));
        }
        return byteRange;
    }

    private ByteRangeUtil() {
    }
}
