package com.bellenor.cd.api.cmn;

/* synthetic */ abstract class CmnUtils$1 {
}
