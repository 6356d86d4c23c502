/*
 * One-method callback that receives a single boolean result.
 */
package com.mivorio.dev31753.app106535;

interface BooleanCallback
{
    void onResult(boolean result);
}
