/*
 * Builds and parses the string ids of trains and trips, and composes display names for trains.
 * Ipws ids take the form "ipws|globalListId|trainNumber|lineNum" and cpp trip ids take the form
 * "cpp|ident|hash|tripInd", and each decoder checks its prefix before splitting. The name builder
 * joins the non-empty parts with single spaces.
 */
package com.bellenor.cd.api.cmn;

import android.text.TextUtils;

import com.bellenor.cd.api.cpp.CppTrips;
import com.bellenor.liban.base.CommonClasses$LargeHash;
import com.bellenor.liban.base.CommonClasses$Tripple;

public abstract class CmnUtils$CmnTripUtils
{
    public static boolean isTrainIdFromIpws(String ipwsTrainId) {
        // Checks only the prefix with no separator, so any id that starts with "ipws" counts.
        return ipwsTrainId.startsWith("ipws");
    }
    public static String encodeIpwsTrainId(String globalListId, int trainNumber, int lineNum) {
        return "ipws|" + globalListId + "|" + trainNumber + "|" + lineNum;
    }
    public static CommonClasses$Tripple<String, Integer, Integer> decodeIpwsTrainId(String ipwsTrainId) {
        // The list id is taken between the first two separators and the two numbers around the
        // last one, e.g. "ipws|AB|12|3" has separators at 4, 7 and 10 and gives ("AB", 12, 3).
        // Text with no '|' fails inside substring before the type check is reached.
        int i1 = ipwsTrainId.indexOf('|');
        int i2 = ipwsTrainId.indexOf('|', i1 + 1);
        int i3 = ipwsTrainId.lastIndexOf('|');

        String type = ipwsTrainId.substring(0, i1);
        if (!type.equals("ipws"))
            throw new IllegalArgumentException("Not an ipws trainId: " + ipwsTrainId);

        try {
            return new CommonClasses$Tripple(ipwsTrainId.substring(i1 + 1, i2),
                               Integer.parseInt(ipwsTrainId.substring(i2 + 1, i3)),
                               Integer.parseInt(ipwsTrainId.substring(i3 + 1)));
        } catch (NumberFormatException e) {
            // Bad numbers come out as an unchecked RuntimeException wrapping the
            // NumberFormatException.
            throw new java.lang.RuntimeException(e);
        }
    }

    public static String encodeCppTripId(CppTrips.CppTrip trip) {
        return "cpp|" + trip.getTt().getIdent() + "|" + trip.getTt().getHash().toString() + "|" + trip.getTripInd();
    }
    public static CommonClasses$Tripple<String, CommonClasses$LargeHash, Integer> decodeTripId(String trainId) {
        // split drops trailing empty parts, so "cpp|a|b|" gives three parts and is rejected. A
        // non-numeric index throws NumberFormatException from valueOf, unwrapped.
        String[] splits = trainId.split("\\|");
        if (splits.length != 4 || !splits[0].equals("cpp"))
            throw new IllegalArgumentException("Not a cpp trainId: " + trainId);

        return new CommonClasses$Tripple(splits[1], new CommonClasses$LargeHash(splits[2]), Integer.valueOf(splits[3]));
    }

    public static String generateTrainName(CmnTrains$TrainHeader header)
    {
        return generateTrainName(header.getType(), header.getTrainId().getTrainNumber(), header.getName(), header.getNumIds(), "");
    }
    public static String generateTrainName(String type, String trainNumber, String name)
    {
        return generateTrainName(type, trainNumber, name, "", "");
    }
    /**
     * TextUtils.isEmpty treats null and "" alike. A non-empty numIds replaces both trainNumber and
     * name, and extraInfo is added in parentheses, e.g. ("Os", "1234", "", "", "x") gives "Os 1234
     * (x)".
     */
    public static String generateTrainName(String type, String trainNumber, String name, String numIds, String extraInfo)
    {
        StringBuilder result = new StringBuilder();

        boolean first = true;
        if (!TextUtils.isEmpty(type))
        {
            result.append(type);
            first = false;
        }
        if (!TextUtils.isEmpty(numIds))
        {
            if (!first) result.append(' ');
            first = false;
            result.append(numIds);
        }
        else
        {
            if (!TextUtils.isEmpty(trainNumber))
            {
                if (!first) result.append(' ');
                first = false;
                result.append(trainNumber);
            }
            if (!TextUtils.isEmpty(name))
            {
                if (!first) result.append(' ');
                first = false;
                result.append(name);
            }
        }
        if (!TextUtils.isEmpty(extraInfo))
        {
            if (!first) result.append(' ');
            result.append("(");
            result.append(extraInfo);
            result.append(")");
        }

        return result.toString();
    }
}
