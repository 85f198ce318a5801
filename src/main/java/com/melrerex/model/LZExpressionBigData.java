/*
 * One page of expressions with the cursor for the next page; the add and remove methods extend or
 * trim the list in place.
 */
package com.melrerex.model;

import com.google.gson.annotations.SerializedName;
import com.melrerex.base.interfaces.GetNextCursorable;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情开发接口大对象
 */
public class LZExpressionBigData implements GetNextCursorable {

    @SerializedName("next_cursor")
    private String nextCursor;

    /**
     * Starts as an empty ArrayList so the add and remove methods work without a prior set.
     * setExpressions replaces it, and the replacement must then be non-null and modifiable for
     * those methods to work.
     */
    private List<LZExpressionData> expressions = new ArrayList<>();

    public String getNextCursor() {
        return nextCursor;
    }

    public void setNextCursor(String nextCursor) {
        this.nextCursor = nextCursor;
    }

    public List<LZExpressionData> getExpressions() {
        return expressions;
    }

    public void setExpressions(List<LZExpressionData> expressions) {
        this.expressions = expressions;
    }

    /**
     * Appends all items in order; the list does no checking, so duplicates are kept.
     */
    public void addExpression(List<LZExpressionData> expressions) {
        this.expressions.addAll(expressions);
    }

    public void addExpression(LZExpressionData expression) {
        this.expressions.add(expression);
    }

    /**
     * Removes only the first element equal to the argument by equals; nothing changes if none
     * matches.
     */
    public void removeExpression(LZExpressionData expression) {
        this.expressions.remove(expression);
    }

    /**
     * Same value as getNextCursor, exposed for paging through GetNextCursorable.
     */
    @Override
    public String getCursor() {
        return nextCursor;
    }
}
