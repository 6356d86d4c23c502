/*
 * Holds the ConstructorToken that is created when this class is first initialized.
 */
package com.mivorio.dev31753.app106535;

final class ConstructorTokenHolder
{
    public static final ConstructorToken INSTANCE = new ConstructorToken((byte) 0);
}
