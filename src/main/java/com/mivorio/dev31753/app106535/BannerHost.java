package com.mivorio.dev31753.app106535;

/** What shows an AnimatedBanner; the banner asks nothing of it yet. */
interface BannerHost
{
}
