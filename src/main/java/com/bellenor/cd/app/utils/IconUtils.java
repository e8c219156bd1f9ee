/*
 * Maps codes received as strings or integers to drawable ids for station services, train services,
 * stop services, transport types, flag images and weather. Every method is a stateless lookup. The
 * only shared state is the flag map, which the static initializer fills once and nothing changes
 * afterwards. The four try... lookups return 0 for an unknown code, and the has... methods turn
 * that 0 into a boolean. The transport type and flag lookups instead fall back to a default
 * drawable, so they never return 0.
 */
package com.bellenor.cd.app.utils;

import com.google.common.collect.ImmutableMap;

import cz.cd.mujvlak.an.R;

/**
 * Declared abstract so it cannot be instantiated directly; every member is static.
 */
public abstract class IconUtils
{




	/**
	 * Matches the full image file name exactly and case-sensitively, including the "19-s-" prefix
	 * and ".gif" suffix, so "19-s-wc.gif" or plain "WC" return 0. A null code throws
	 * NullPointerException, because a switch on a String calls hashCode on it.
	 */
	public static int tryGetStationServiceRid(String code)
	{
        switch (code)
        {
            case "19-s-PristupnostZrakovePostizeni.gif": return R.drawable.ssl_pristupnostzrakovepostizeni;
            case "19-s-WC.gif": return R.drawable.ssl_wc;
            case "19-s-CDKuryr.gif": return R.drawable.ssl_cdkuryr;
            case "19-s-Sprcha.gif": return R.drawable.ssl_sprcha;
            case "19-s-InterKuryr.gif": return R.drawable.ssl_interkuryr;
            case "19-s-ElektronickyVydejJizdenek.gif": return R.drawable.ssl_elektronickyvydejjizdenek;
            case "19-s-UschovnaKol.gif": return R.drawable.ssl_uschovnakol;
            case "19-s-VnitrostatniPokladna.gif": return R.drawable.ssl_vnitrostatnipokladna;
            case "19-s-CDParking.gif": return R.drawable.ssl_cd_parking;
            case "19-s-PlatbaKartou.gif": return R.drawable.ssl_platbakartou;
            case "19-s-PristupnostSluchovePostizeni.gif": return R.drawable.ssl_pristupnostsluchovepostizeni;
            case "19-s-PristupnostStanice-b1.gif": return R.drawable.ssl_pristupnoststanice_b1;
            case "19-s-PristupnostStanice-b2.gif": return R.drawable.ssl_pristupnoststanice_b2;
            case "19-s-TramMHD.gif": return R.drawable.ssl_trammhd;
            case "19-s-PristupnostStanice-b3.gif": return R.drawable.ssl_pristupnoststanice_b3;
            case "19-s-PristupnostStanice-b4.gif": return R.drawable.ssl_pristupnoststanice_b4;
            case "19-s-PristupnostStanice-b5.gif": return R.drawable.ssl_pristupnoststanice_b5;
            case "19-s-PristupnostStanice-b6.gif": return R.drawable.ssl_pristupnoststanice_b6;
            case "19-s-PristupnostStanice-b7.gif": return R.drawable.ssl_pristupnoststanice_b7;
            case "19-s-PristupnostStanice-b8.gif": return R.drawable.ssl_pristupnoststanice_b8;
            case "19-s-Esko.gif": return R.drawable.ssl_esko;
            case "19-s-AutomatJizdenkyMHD.gif": return R.drawable.ssl_automatjizdenkymhd;
            case "19-s-BusMHD.gif": return R.drawable.ssl_busmhd;
            case "19-s-ObchodySluzby.gif": return R.drawable.ssl_obchodysluzby;
            case "19-s-Nostalgie.gif": return R.drawable.ssl_nostalgie;
            case "19-s-InfoKancelar.gif": return R.drawable.ssl_infokancelar;
            case "19-s-IDS.gif": return R.drawable.ssl_ids;
            case "19-s-Bufet.gif": return R.drawable.ssl_bufet;
            case "19-s-ZdvihaciPlosina.gif": return R.drawable.ssl_zdvihaciplosina;
            case "19-s-PlatbaEurem.gif": return R.drawable.ssl_platbaeurem;
            case "19-s-CteckaInkarty.gif": return R.drawable.ssl_cteckainkarty;
            case "19-s-MetroMHD.gif": return R.drawable.ssl_metromhd;
            case "19-s-PujcovnaKol.gif": return R.drawable.ssl_pujcovnakol;
            case "19-s-Restaurace.gif": return R.drawable.ssl_restaurace;
            case "19-s-CDLounge.gif": return R.drawable.ssl_cdlounge;
            case "19-s-UschovnaZavazadel.gif": return R.drawable.ssl_uschovnazavazadel;
            case "19-s-Policie.gif": return R.drawable.ssl_policie;
            case "19-s-AutomatJizdenky.gif": return R.drawable.ssl_automatjizdenky;
            case "19-s-RychleObcerstveni.gif": return R.drawable.ssl_rychleobcerstveni;
            case "19-s-MezinarodniPokladna.gif": return R.drawable.ssl_mezinarodnipokladna;
            case "19-s-RazeniVlaku.gif": return R.drawable.ssl_razenivlaku;
            case "19-s-VydejInGold.gif": return R.drawable.ssl_vydejingold;
            case "19-s-TrolejbusMHD.gif": return R.drawable.ssl_trolejbusmhd;
            case "19-s-CDCentrum.gif": return R.drawable.ssl_cdcentrum;
            case "19-s-Taxi.gif": return R.drawable.ssl_taxi;
            case "19-s-Hala.gif": return R.drawable.ssl_hala;
            case "19-s-Cekarna.gif": return R.drawable.ssl_cekarna;
            case "19-s-VydejTeleTiket.gif": return R.drawable.ssl_vydejteletiket;
            case "19-s-AirportExpress.gif": return R.drawable.ssl_airport_express;
            case "19-s-UschovniSkrinky.gif": return R.drawable.ssl_uschovniskrinky;
            case "19-s-VydejInkaret.gif": return R.drawable.ssl_vydejinkaret;
            case "19-s-BusLinkovy.gif": return R.drawable.ssl_buslinkovy;
            case "19-s-Bankomat.gif": return R.drawable.ssl_bankomat;
            case "19-s-Posta.gif": return R.drawable.ssl_posta;
            case "19-s-OznacovacJizdenek.gif": return R.drawable.ssl_oznacovacjizdenek;
            case "19-s-CDTAXI.gif": return R.drawable.ssl_cd_taxi;
            case "19-s-Parkoviste.gif": return R.drawable.ssl_parkoviste;
            case "19-s-Smenarna.gif": return R.drawable.ssl_smenarna;
            // Drawable names do not always follow the file name (Euroklic maps to ssl_wc_euroklic,
            // CDTAXI to ssl_cd_taxi), so each new entry needs its own explicit case.
            case "19-s-Euroklic.gif": return R.drawable.ssl_wc_euroklic;
        }

		// 0 is the not-found result. Android never assigns 0 as a resource id, so
		// hasStationServiceIcon and callers can test for it.
		return 0;
	}

    public static boolean hasStationServiceIcon(String code)
    {
        // Runs the full lookup and keeps only whether it found something; a null code throws here
        // just as it does in the lookup.
        return tryGetStationServiceRid(code) != 0;
    }

    /**
     * Each listed number maps to the drawable named with the number zero-padded to three digits,
     * e.g. 15 gives ts015 and 197 gives ts197. Numbers that fall inside the range but are not
     * listed, such as 16 or 100, return 0.
     */
    public static int tryGetTrainServiceRid(int code)
    {
        switch (code)
        {
            case 15: return R.drawable.ts015;
            case 35: return R.drawable.ts035;
            case 62: return R.drawable.ts062;
            case 68: return R.drawable.ts068;
            case 72: return R.drawable.ts072;
            case 74: return R.drawable.ts074;
            case 75: return R.drawable.ts075;
            case 76: return R.drawable.ts076;
            case 77: return R.drawable.ts077;
            case 79: return R.drawable.ts079;
            case 81: return R.drawable.ts081;
            case 82: return R.drawable.ts082;
            case 84: return R.drawable.ts084;
            case 85: return R.drawable.ts085;
            case 86: return R.drawable.ts086;
            case 87: return R.drawable.ts087;
            case 91: return R.drawable.ts091;
            case 108: return R.drawable.ts108;
            case 109: return R.drawable.ts109;
            case 111: return R.drawable.ts111;
            case 112: return R.drawable.ts112;
            case 114: return R.drawable.ts114;
            case 116: return R.drawable.ts116;
            case 117: return R.drawable.ts117;
            case 118: return R.drawable.ts118;
            case 119: return R.drawable.ts119;
            case 120: return R.drawable.ts120;
            case 122: return R.drawable.ts122;
            case 123: return R.drawable.ts123;
            case 169: return R.drawable.ts169;
            case 170: return R.drawable.ts170;
            case 173: return R.drawable.ts173;
            case 174: return R.drawable.ts174;
            case 175: return R.drawable.ts175;
            case 176: return R.drawable.ts176;
            case 178: return R.drawable.ts178;
            case 179: return R.drawable.ts179;
            case 181: return R.drawable.ts181;
            case 182: return R.drawable.ts182;
            case 186: return R.drawable.ts186;
            case 188: return R.drawable.ts188;
            case 189: return R.drawable.ts189;
            case 190: return R.drawable.ts190;
            case 191: return R.drawable.ts191;
            case 192: return R.drawable.ts192;
            case 193: return R.drawable.ts193;
            case 196: return R.drawable.ts196;
            case 197: return R.drawable.ts197;
        }

        return 0;
    }

    /**
     * True exactly when tryGetTrainServiceRid finds one of its listed codes.
     */
    public static boolean hasTrainServiceIcon(int code)
    {
        return tryGetTrainServiceRid(code) != 0;
    }

	/**
	 * Only five codes have a variant here, and every one of them also has an icon in
	 * tryGetTrainServiceRid. The enabled flag picks between the tslnb and tsnb drawables, e.g.
	 * (108, true) gives tslnb108 and (108, false) gives tsnb108. Any other code returns 0 whatever
	 * enabled is.
	 */
	public static int tryGetTrainStopServiceRid(int code, boolean enabled)
	{
        switch (code)
        {
            case 108: return enabled ? R.drawable.tslnb108 : R.drawable.tsnb108;
            case 109: return enabled ? R.drawable.tslnb109 : R.drawable.tsnb109;
            case 116: return enabled ? R.drawable.tslnb116 : R.drawable.tsnb116;
            case 118: return enabled ? R.drawable.tslnb118 : R.drawable.tsnb118;
            case 68: return  enabled ? R.drawable.tslnb068 : R.drawable.tsnb068;
        }
        return 0;
	}

    /**
     * Every unlisted value, including negatives, falls to the default and gets ic_trtype_train,
     * the same drawable as the explicit cases 0, 1 and 7, so this method never returns 0.
     */
    public static int getTrTypeIconResId(int trType)
    {
        switch (trType)
        {
            case 8: return R.drawable.ic_trtype_taxi;
            case 2: return R.drawable.ic_trtype_bus;
            case 3: return R.drawable.ic_trtype_tram;
            case 5: return R.drawable.ic_trtype_metro;
            case 4: return R.drawable.ic_trtype_trol;
            case 1:
            case 7:
            case 0:
                return R.drawable.ic_trtype_train;
            default: return  R.drawable.ic_trtype_train;
        }
    }

    /**
     * Selects the drawable variant in getDetailTrTypeIconResId: SMALL picks the ic_detail_small_
     * drawables, LARGE the ic_detail_large_ ones, and MEDIUM the ones with no size in the name.
     */
    public enum DetailTrTypeSize
    {
        SMALL, MEDIUM, LARGE
    }

    /**
     * Groups transport types onto four drawable families, and the grouping differs from
     * getTrTypeIconResId: here 5 and 8 share the train drawable and 3 and 4 share the bus
     * drawable. Size is compared with ==, so a null size takes the last branch like MEDIUM rather
     * than throwing. Example: (LARGE, 3) falls into the second group and returns
     * ic_detail_large_trtype_bus.
     */
    public static int getDetailTrTypeIconResId(DetailTrTypeSize size, int trType)
    {
        switch (trType)
        {
            case 0:
            case 1:
            case 5:
            case 7:
            case 8:
                if (size == DetailTrTypeSize.SMALL)
                    return R.drawable.ic_detail_small_trtype_train;
                else if (size == DetailTrTypeSize.LARGE)
                    return R.drawable.ic_detail_large_trtype_train;
                else
                    return R.drawable.ic_detail_trtype_train;
            case 2:
            case 3:
            case 4:
                if (size == DetailTrTypeSize.SMALL)
                    return R.drawable.ic_detail_small_trtype_bus;
                else if (size == DetailTrTypeSize.LARGE)
                    return R.drawable.ic_detail_large_trtype_bus;
                else
                    return R.drawable.ic_detail_trtype_bus;
            case 6:
                if (size == DetailTrTypeSize.SMALL)
                    return R.drawable.ic_detail_small_trtype_boat;
                else if (size == DetailTrTypeSize.LARGE)
                    return R.drawable.ic_detail_large_trtype_boat;
                else
                    return R.drawable.ic_detail_trtype_boat;
            case 9:
                if (size == DetailTrTypeSize.SMALL)
                    return R.drawable.ic_detail_small_trtype_cableway;
                else if (size == DetailTrTypeSize.LARGE)
                    return R.drawable.ic_detail_large_trtype_cableway;
                else
                    return R.drawable.ic_detail_trtype_cableway;
            // Unknown types, such as 10 or -1, get the train drawable, so this method never
            // returns 0.
            default:
                if (size == DetailTrTypeSize.SMALL)
                    return R.drawable.ic_detail_small_trtype_train;
                else if (size == DetailTrTypeSize.LARGE)
                    return R.drawable.ic_detail_large_trtype_train;
                else
                    return R.drawable.ic_detail_trtype_train;
        }
    }


    /**
     * Keys are full drawable names such as "ic_flag_vlakd", not just the suffix. The map is filled
     * once in the static block below and is immutable afterwards, so reads from several threads
     * need no locking.
     */
    private static final ImmutableMap<String, Integer> ttIconRids;
	static
	{
		// Guava's build() rejects duplicate keys with IllegalArgumentException, which would make
		// class initialization fail, so each key added must be new.
		ImmutableMap.Builder<String, Integer> builder = new ImmutableMap.Builder<String, Integer>();
		builder.put("ic_flag_" + "vlaka", R.drawable.ic_flag_vlaka);
		builder.put("ic_flag_" + "vlakc", R.drawable.ic_flag_vlakc);
		builder.put("ic_flag_" + "vlakd", R.drawable.ic_flag_vlakd);
		builder.put("ic_flag_" + "vlakdk", R.drawable.ic_flag_vlakdk);
		builder.put("ic_flag_" + "vlakf", R.drawable.ic_flag_vlakf);
		builder.put("ic_flag_" + "vlakpl", R.drawable.ic_flag_vlakpl);
		builder.put("ic_flag_" + "vlaks", R.drawable.ic_flag_vlaks);
		builder.put("ic_flag_" + "vlakgb", R.drawable.ic_flag_vlakgb);
		builder.put("ic_flag_" + "vlaki", R.drawable.ic_flag_vlaki);
		builder.put("ic_flag_" + "vlakch", R.drawable.ic_flag_vlakch);

		ttIconRids = builder.build();
	}
	/**
	 * Unlike the try... lookups, this method never returns 0. Any name that is absent, including a
	 * suffix passed without the "ic_flag_" prefix, yields ic_flag_uni. A found Integer is unboxed
	 * on return.
	 */
	public static int getOptTtIconRid(String image)
	{
		Integer iconResId = ttIconRids.get(image);
		if (iconResId == null)
			return R.drawable.ic_flag_uni;
		else
			return iconResId;
	}

    /**
     * Exact, case-sensitive match on the image name; "bourka" and "bourky" share one drawable.
     * Unknown names return 0, and a null name throws NullPointerException.
     */
    public static int tryGetWeatherIcon(String image)
    {
        switch (image)
        {
            case "oblacno": return R.drawable.ic_weather_oblacno;
            case "zatazeno": return R.drawable.ic_weather_zatazeno;
            case "bourka": case "bourky": return R.drawable.ic_weather_bourky;
            case "oblacnosesnezenim": return R.drawable.ic_weather_oblacnosesnezenim;
            case "zatazenosesnezenim": return R.drawable.ic_weather_zatazenosesnezenim;
            case "oblacnosdestem": return R.drawable.ic_weather_oblacnosdestem;
            case "zatazenosdestem": return R.drawable.ic_weather_zatazenosdestem;
            case "jasno": return R.drawable.ic_weather_jasno;
            case "skorojasno": return R.drawable.ic_weather_skorojasno;
            case "polojasno": return R.drawable.ic_weather_polojasno;
            case "mlha": return R.drawable.ic_weather_mlha;
        }
        return 0;
    }
}
