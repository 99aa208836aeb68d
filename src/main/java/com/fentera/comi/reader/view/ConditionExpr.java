/*
 * Parses one condition string into a typed expression, and evaluates integer comparisons for it.
 * valueOf tries three patterns in a fixed order and fills only the fields that belong to the kind
 * that matched. intOperator then compares a live value against the parsed target using the stored
 * operator code. CoolEffectBase.checkStatus uses both to decide when an effect starts.
 */
package com.fentera.comi.reader.view;

import com.fentera.comi.toolbox.TextTool;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表达式
 */
public class ConditionExpr {
    public static final int EXPR_TYPE_UNKOWN                = 0;
    public static final int EXPR_TYPE_SCROLLY               = 1;
    public static final int EXPR_TYPE_EFFECT_ANIMATION_FRAME= 2;
    public static final int EXPR_TYPE_EFFECT_STATUS         = 3;

    public static final int EFFECT_STATUS_UNKOWN            = 0;
    public static final int EFFECT_STATUS_STARTED           = 1;
    public static final int EFFECT_STATUS_ENDED             = 2;

    public static final int OPERATOR_UNKOWN = 0;
    public static final int OPERATOR_EQ     = 1;
    public static final int OPERATOR_GT     = 2;
    public static final int OPERATOR_GE     = 3;
    public static final int OPERATOR_LT     = 4;
    public static final int OPERATOR_LE     = 5;

    /**
     * Which fields matter depends on mType. Scroll uses mOperator and mScrollyVal; animation frame
     * uses mEffectId, mOperator and mEffectFrameVal; effect status uses mEffectId and
     * mEffectStatusVal.
     */
    public int mType = EXPR_TYPE_UNKOWN;
    public int mEffectId;
    public int mEffectStatusVal = 0;
    public int mScrollyVal;

    public int mOperator = OPERATOR_UNKOWN;
    public int mEffectFrameVal;

    /**
     * The alternation tries single characters first, but a digit must follow, so ">=" and "=="
     * still match by backtracking. find() accepts the pattern anywhere in the text and ignores
     * characters around it. Only the scroll value may be negative.
     */
    private static Pattern patternScrolly = Pattern.compile("scrollY(>|<|=|>=|<=|==)(-?\\d+)");
    private static Pattern patternAnimationFrame = Pattern.compile("effect_(\\d+)\\.image(>|<|==|>=|<=|=)(\\d+)");
    private static Pattern patternEffectStatus = Pattern.compile("effect_(\\d+)\\.status=(started|ended)");

    /**
     * 以下格式逻辑等式返回对应表达式
     * scrollY(>|<|=|>=|<=|==)(-?\d+)
     * effect_(\d+)\.image(>|<|==|>=|<=|=)(\d+)
     * effect_(\d+)\.status=(started|ended)
     * @param expr_text 表达式文本
     * @return ConditionExpr
     */
    public static ConditionExpr valueOf(String expr_text) {
        if (TextTool.isEmpty(expr_text)) {
            return null;
        }

        ConditionExpr cep = null;

        // The animation frame pattern is tried first, then effect status, then scroll; the first
        // one that matches decides the kind. Example: "effect_3.image>=12" yields type 2, effect
        // 3, OPERATOR_GE and frame 12.
        Matcher m = patternAnimationFrame.matcher(expr_text);
        if (m.find()) {
            cep = new ConditionExpr();
            cep.mType = EXPR_TYPE_EFFECT_ANIMATION_FRAME;

            String str_effect_id = m.group(1);
            String str_operator = m.group(2);
            String str_except_frame = m.group(3);

            //region convert
            cep.mEffectId = Integer.valueOf(str_effect_id);
            cep.mOperator = getOperatorFromStr(str_operator);
            cep.mEffectFrameVal = Integer.valueOf(str_except_frame);
            //endregion convert

            return cep;
        }

        m = patternEffectStatus.matcher(expr_text);
        if (m.find()) {
            cep = new ConditionExpr();
            cep.mType = EXPR_TYPE_EFFECT_STATUS;

            String str_effect_id = m.group(1);
            String str_status = m.group(2);

            cep.mEffectId = Integer.valueOf(str_effect_id);
            cep.mEffectStatusVal = getEffectStatusFromStr(str_status);

            return cep;
        }

        m = patternScrolly.matcher(expr_text);
        if (m.find()) {
            cep = new ConditionExpr();
            cep.mType = EXPR_TYPE_SCROLLY;

            String str_op = m.group(1);
            String str_scoly = m.group(2);
            cep.mOperator = getOperatorFromStr(str_op);
            cep.mScrollyVal = Integer.valueOf(str_scoly);

            return cep;
        }

        // Returns null for empty text or text matching none of the patterns, so callers must
        // handle null.
        return null;
    }

    private static int getOperatorFromStr(String operator) {
        if (TextTool.isEmpty(operator)) {
            return OPERATOR_UNKOWN;
        }

        int ret = OPERATOR_UNKOWN;
        // Both "=" and "==" map to equality; any other string stays OPERATOR_UNKOWN.
        switch (operator) {
            case "=": {
                ret = OPERATOR_EQ;
                break;
            }
            case "==": {
                ret = OPERATOR_EQ;
                break;
            }
            case ">": {
                ret = OPERATOR_GT;
                break;
            }
            case ">=": {
                ret = OPERATOR_GE;
                break;
            }
            case "<": {
                ret = OPERATOR_LT;
                break;
            }
            case "<=": {
                ret = OPERATOR_LE;
                break;
            }
        }

        return ret;
    }

    private static int getEffectStatusFromStr(String status) {
        if (TextTool.isEmpty(status)) {
            return EFFECT_STATUS_UNKOWN;
        }

        int ret = EFFECT_STATUS_UNKOWN;
        // Only the two words allowed by the status pattern are recognised.
        switch (status) {
            case "started": {
                ret = EFFECT_STATUS_STARTED;
                break;
            }
            case "ended": {
                ret = EFFECT_STATUS_ENDED;
                break;
            }
        }
        return ret;
    }

    /**
     * Compares sourceVal on the left with targetValue on the right; for example, OPERATOR_GE with
     * 12 and 12 is true. An unknown operator code always yields false.
     */
    public static boolean intOperator(int operator, int sourceVal, int targetValue) {
        switch (operator) {
            case OPERATOR_EQ: {
                if (sourceVal == targetValue) {
                    return true;
                }
                break;
            }
            case OPERATOR_GT: {
                if (sourceVal > targetValue) {
                    return true;
                }
                break;
            }
            case OPERATOR_GE: {
                if (sourceVal >= targetValue) {
                    return true;
                }
                break;
            }
            case OPERATOR_LT: {
                if (sourceVal < targetValue) {
                    return true;
                }
                break;
            }
            case OPERATOR_LE: {
                if (sourceVal <= targetValue) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

}
