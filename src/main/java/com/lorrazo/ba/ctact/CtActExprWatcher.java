/*
 * Keeps a set of watched expression strings, each mapped to the value it last evaluated to through
 * CtActEnvHelper.checkSpecValue, so callers can detect when a value changes. init must run before
 * any watch is added, because evaluation uses the stored activity and loader. isChanged and
 * getChangedCmds re-evaluate but store nothing. refreshValues drops changed one-time expressions
 * and then stores fresh values as the new baseline.
 */
package com.lorrazo.ba.ctact;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CtActExprWatcher {
    /**
     * Key is the expression and value is its last stored result, which may be null.
     */
    protected Map<String, String> exprs = new HashMap<String, String>();
    private CtDataLoader dataLoader;
    private Activity activity;

    public void init(Activity activity, CtDataLoader dataLoader) {
        this.activity = activity;
        this.dataLoader = dataLoader;
    }

    public void addWatch(String expr) {
        if (expr == null || "".equals(expr))
            return;
        // Re-adding an existing expression resets its baseline to the current value.
        exprs.put(expr, evaluate(expr));
    }

    public void removeWatch(String expr) {
        if (expr == null || "".equals(expr))
            return;
        exprs.remove(expr);
    }

    private String evaluate(String expr) {
        return CtActEnvHelper.checkSpecValue(activity, expr, dataLoader, null);
    }

    /**
     * A null baseline matches only a null current value.
     */
    public boolean isChanged() {
        for (String expr : exprs.keySet()) {
            String oldValue = exprs.get(expr);
            String newValue = evaluate(expr);
            if (oldValue == null) {
                if (newValue != null) return true;
            } else if (!oldValue.equals(newValue))
                return true;
        }
        return false;
    }

    public void refreshValues() {
        // Changed fireOnce=1 expressions are dropped before the baseline is retaken, so each
        // reports one change and then leaves.
        removeOneTimeExprs();
        Map<String, String> tmp = new HashMap<String, String>();
        for (String expr : exprs.keySet()) {
            tmp.put(expr, evaluate(expr));
        }
        exprs.clear();
        exprs.putAll(tmp);
    }

    public void removeOneTimeExprs() {
        List<String> toRemove = new ArrayList<String>();
        for (String expr : exprs.keySet()) {
            if (expr.contains("fireOnce=1")) {
                String oldValue = exprs.get(expr);
                String newValue = evaluate(expr);
                boolean removed;
                if (oldValue == null) {
                    removed = newValue != null;
                } else removed = !oldValue.equals(newValue);
                if (removed) toRemove.add(expr);
            }
        }
        // Removal happens after the loop, since removing keys while iterating keySet would throw
        // ConcurrentModificationException.
        for (String expr : toRemove) {
            removeWatch(expr);
        }
    }

    public String getChangedCmds() {
        String result = "";
        for (String expr : exprs.keySet()) {
            if (!expr.startsWith("cmd://")) continue;
            String oldValue = exprs.get(expr);
            String newValue = evaluate(expr);
            boolean changed;
            if (oldValue == null) {
                changed = newValue != null;
            } else {
                changed = !oldValue.equals(newValue);
            }
            if (changed) {
                if (result.length()>0) result+="\n";
                result += expr;
            }
        }
        return result.trim();
    }
}
