package com.mivorio.dev31753.app106535;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain data group tied to a PathRules owner. Key, title, subtitle and image URL start as empty
 * strings, and entries starts as an empty raw ArrayList.
 */
final class Section
{
    final PathRules owner;
    String key;
    String title;
    String subtitle;
    String imageUrl;
    List entries;
    private Section(PathRules pathRules)
    {
        this.owner = pathRules;
        key = "";
        title = "";
        subtitle = "";
        imageUrl = "";
        entries = new ArrayList();
    }

    Section(PathRules pathRules, byte b)
    {
        this(pathRules);
    }
}
