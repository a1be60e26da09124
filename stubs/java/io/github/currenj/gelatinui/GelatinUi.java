// Stand-in for the Gelatin UI library's entry class: its logger.
package io.github.currenj.gelatinui;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GelatinUi {
    public static final Logger LOGGER = LoggerFactory.getLogger("GelatinUI");

    private GelatinUi() {
    }
}
