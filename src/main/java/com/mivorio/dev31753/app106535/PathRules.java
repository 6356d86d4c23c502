package com.mivorio.dev31753.app106535;

import java.util.Collections;
import java.util.List;

/** Filter rules that ConnectionFilter.isBlocked matches a connection against; none are set. */
final class PathRules
{
    static final List<String> rules = Collections.emptyList();
}
