package com.ixrovio.framework.xroute;

/**
 * A route table of one module: maps a route name to its descriptor
 * {@code {%type%: %activity|fragment|class%,%nameAlias%: %N%,%packageName%: %P%,%simpleName%: %S%}}.
 */
public interface IRoute {

    /**
     * @return the descriptor of routeName, "" when the table is empty, null when the name is unknown
     */
    String getRoute(String routeName);
}
