// Part of the stand-in server that replaces the app's missing back end (not the real server).
package stubserver;

import stubserver.State.WfInstance;
import stubserver.State.WfNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The workflow service (/Workflow/app/wf/, WfService): instances of steps in order, the last one
 * open. queryInst lists an instance's steps; queryDoTask completes the open step with the given
 * variables ("key:value,key:'text'") and lets the instance's process (Documents) add the next.
 */
final class Workflow {
    static final String WF = "/Workflow/app/wf/";

    private Workflow() {
    }

    static void register(StubServer s) {
        State st = s.state;

        s.route(WF + "queryInst", req -> {
            WfInstance inst = find(st, req.need("instId"));
            List<Object> rows = new ArrayList<>();
            for (WfNode n : inst.nodes)
                rows.add(Reply.obj("actId", n.actId, "name", n.name, "user", n.user, "start", n.start, "end", n.end,
                        "vars", n.vars));
            return Reply.ok(rows);
        });

        s.route(WF + "queryDoTask", req -> {
            WfInstance inst = find(st, req.need("instId"));
            WfNode open = open(inst);
            if (open == null) throw new Reply.Fail(1, "流程已结束");
            String user = req.param("user", "");
            if (open.user == null || !open.user.equals(user)) throw new Reply.Fail(1, "当前步骤「" + open.name + "」不由您处理");
            Map<String, String> global = parse(req.param("globalVar", "")), local = parse(req.param("localVar", ""));
            Documents.check(open, global, local);
            inst.vars.putAll(global);
            complete(open, local);
            Documents.next(st, inst, open);
            WfNode now = open(inst);
            return Reply.ok(now == null ? "end" : now.actId);
        });
    }

    static WfInstance find(State st, String instId) {
        for (WfInstance i : st.workflows) if (i.instId.equals(instId)) return i;
        throw new Reply.Fail(1, "流程不存在: " + instId);
    }

    /** The open (last) step, or null when the instance has ended. */
    static WfNode open(WfInstance inst) {
        if (inst.ended || inst.nodes.isEmpty()) return null;
        WfNode last = inst.nodes.get(inst.nodes.size() - 1);
        return last.end == null ? last : null;
    }

    static WfInstance start(State st, String dfKey, String businessKey) {
        WfInstance inst = new WfInstance();
        inst.instId = String.valueOf(st.newId());
        inst.dfKey = dfKey;
        inst.businessKey = businessKey;
        st.workflows.add(inst);
        return inst;
    }

    /** Appends a step; it stays open until {@link #complete}. */
    static WfNode add(WfInstance inst, String actId, String name, String user) {
        WfNode n = new WfNode();
        n.actId = actId;
        n.name = name;
        n.user = user;
        n.start = State.now();
        inst.nodes.add(n);
        return n;
    }

    static void complete(WfNode n, Map<String, String> vars) {
        n.vars.putAll(vars);
        n.end = State.now();
    }

    /** Ends the instance with a last, finished step. */
    static void end(WfInstance inst, String name) {
        complete(add(inst, "end", name, null), new LinkedHashMap<>());
        inst.ended = true;
    }

    /** "agree:1,option:'text'" → {agree=1, option=text}; a quoted value may hold commas and colons. */
    static Map<String, String> parse(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        int i = 0;
        while (i < s.length()) {
            int colon = s.indexOf(':', i);
            if (colon < 0) break;
            String key = s.substring(i, colon).trim();
            int j = colon + 1;
            String value;
            if (j < s.length() && s.charAt(j) == '\'') {
                int close = s.indexOf('\'', j + 1);
                if (close < 0) close = s.length();
                value = s.substring(j + 1, close);
                j = s.indexOf(',', close);
            } else {
                int comma = s.indexOf(',', j);
                value = s.substring(j, comma < 0 ? s.length() : comma).trim();
                j = comma;
            }
            if (!key.isEmpty()) m.put(key, value);
            if (j < 0) break;
            i = j + 1;
        }
        return m;
    }
}
