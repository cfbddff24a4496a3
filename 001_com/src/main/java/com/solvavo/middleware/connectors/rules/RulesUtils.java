package com.solvavo.middleware.connectors.rules;

import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.dataobject.Param;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.registry.vo.Service;

import java.math.BigDecimal;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Applies rules to a service's result. Rules are separated by new lines or ';', each of the form
 * {@code if <param> <op> <value> then <param> = <value>}: when the result's param (empty if
 * missing) compares to the value by op ({@code == != < <= > >=}; as numbers when both are numbers,
 * else as text), the param after {@code then} is set to its value. In values, {@code ${name}} is
 * the input of that name, else the request header.
 */
public final class RulesUtils {

    private static final Pattern RULE = Pattern.compile(
            "if\\s+(\\S+)\\s*(==|!=|<=|>=|<|>)\\s*(.*?)\\s+then\\s+(\\S+)\\s*=\\s*(.*)");
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]*)\\}");

    private RulesUtils() {
    }

    /**
     * Applies the rules of the template to the result.
     *
     * @throws IllegalArgumentException for a rule not of that form
     */
    public static void executeRule(Service service, String template, Map<String, ?> headers,
            Map<String, Object> inputMap, DataControllerRequest request, DataControllerResponse response,
            Result result) {
        for (String rule : template.split("[;\\n]")) {
            if (StringUtils.isBlank(rule)) {
                continue;
            }
            Matcher matcher = RULE.matcher(rule.trim());
            if (!matcher.matches()) {
                throw new IllegalArgumentException("Rule '" + rule.trim() + "' of service " + service.getId()
                        + " is not 'if <param> <op> <value> then <param> = <value>'");
            }
            Param param = result.findParam(matcher.group(1));
            String left = param == null || param.getValue() == null ? "" : param.getValue();
            String right = fill(matcher.group(3), headers, inputMap);
            int comparison = NumberUtils.isParsable(left) && NumberUtils.isParsable(right)
                    ? new BigDecimal(left).compareTo(new BigDecimal(right)) : left.compareTo(right);
            if (holds(matcher.group(2), comparison)) {
                result.setParam(new Param(matcher.group(4), fill(matcher.group(5), headers, inputMap)));
            }
        }
    }

    private static boolean holds(String op, int comparison) {
        return switch (op) {
        case "==" -> comparison == 0;
        case "!=" -> comparison != 0;
        case "<" -> comparison < 0;
        case "<=" -> comparison <= 0;
        case ">" -> comparison > 0;
        default -> comparison >= 0;
        };
    }

    private static String fill(String value, Map<String, ?> headers, Map<String, Object> inputMap) {
        return PLACEHOLDER.matcher(value).replaceAll(placeholder -> {
            Object filled = inputMap != null && inputMap.get(placeholder.group(1)) != null
                    ? inputMap.get(placeholder.group(1)) : headers.get(placeholder.group(1));
            return Matcher.quoteReplacement(filled == null ? "" : filled.toString());
        });
    }
}
