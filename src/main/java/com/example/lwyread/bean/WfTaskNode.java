/*
 * Models one step of a workflow, with its id, name, end marker and a map of string variables such
 * as price.
 */
package com.example.lwyread.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * One workflow step: {"actId":"..","name":"..","end":"..","vars":{"price":"..",...}};
 * end is null while the step is still open.
 */
public class WfTaskNode {
    private String actId;
    private String name;
    private String end;
    private Map<String, String> vars = new HashMap<String, String>();

    public String getActId() {
        return actId;
    }

    public String getName() {
        return name;
    }

    public String getEnd() {
        return end;
    }

    /**
     * Never returns null: if the field was set to null despite its initializer, a new empty map is
     * stored and returned, so callers can read and put without checks.
     */
    public Map<String, String> getVars() {
        if (vars == null) {
            vars = new HashMap<String, String>();
        }
        return vars;
    }
}
