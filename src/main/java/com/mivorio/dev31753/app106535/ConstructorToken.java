/*
 * Class with a private constructor; ConstructorTokenHolder creates its instance through the
 * byte-tagged constructor.
 */
package com.mivorio.dev31753.app106535;

public final class ConstructorToken
{
    private ConstructorToken()
    {
    }

    ConstructorToken(byte b)
    {
        this();
    }
}
