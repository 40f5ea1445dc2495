/*
 * Turns an ordered list of include conditions into a tree of AND/OR nodes, then tests one record
 * against it. Each condition carries how many brackets open before it, how many close after it,
 * and the connector to the next condition. Brackets are handled as a stack of levels, each with
 * its own operand and operator stacks, and AND binds tighter than OR. The tree is rebuilt on every
 * evaluate call.
 */
package com.welbenex.pgm.sort.conditions;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ExpressionEvaluator {
    private final List<Operand> operands;

    public ExpressionEvaluator(List<IncludeCondition> conditions) {
        this.operands = new ArrayList<>();
        for (IncludeCondition condition : conditions) {
            this.operands.add(new Operand(condition));
        }
    }

    // Main method to evaluate the expression
    public boolean evaluate(byte[] record, Charset charset) {
        var operandStacks = new Stack<Stack<ExpressionComponent>>();
        var operatorStacks = new Stack<Stack<String>>();
        operandStacks.push(new Stack<>());
        operatorStacks.push(new Stack<>());

        for (int i = 0; i < this.operands.size(); i++) {
            var currentOperand = this.operands.get(i);

            // Handle opening parentheses
            for (int j = 0; j < currentOperand.getOpenParentheses(); j++) {
                operandStacks.push(new Stack<>());
                operatorStacks.push(new Stack<>());
            }

            // Add the current operand
            operandStacks.peek().push(currentOperand);

            // Handle closing parentheses
            for (int j = 0; j < currentOperand.getCloseParentheses(); j++) {
                // Closing a bracket folds its level into one component, which the enclosing level
                // then treats as a single operand.
                var result = evaluateLevel(operandStacks.pop(), operatorStacks.pop());
                if (!operandStacks.isEmpty()) {
                    operandStacks.peek().push(result);
                } else {
                    // No enclosing level left, so start a new one holding the result
                    operandStacks.push(new Stack<>());
                    operatorStacks.push(new Stack<>());
                    operandStacks.peek().push(result);
                }
            }

            // Handle operators and precedence
            if (currentOperand.getOperator() != null) {
                // Pops only an AND waiting before an OR; equal operators stay stacked. E.g. A AND
                // B OR C builds A AND B before OR is pushed, giving (A AND B) OR C.
                while (!operatorStacks.peek().isEmpty() && hasHigherPrecedence(operatorStacks.peek().peek(), currentOperand.getOperator())) {
                    applyOperator(operandStacks.peek(), operatorStacks.peek().pop());
                }
                // The connector is pushed after its condition, so it waits for the next condition
                // as its right operand.
                operatorStacks.peek().push(currentOperand.getOperator());
            }
        }

        // Collapse any remaining nested levels
        while (operandStacks.size() > 1) {
            var result = evaluateLevel(operandStacks.pop(), operatorStacks.pop());
            operandStacks.peek().push(result);
        }

        // Only this final call touches the record; the nodes' && and || short-circuit.
        return evaluateLevel(operandStacks.pop(), operatorStacks.pop()).evaluate(record, charset);
    }

    // Method to evaluate the current stack level
    private ExpressionComponent evaluateLevel(Stack<ExpressionComponent> operands, Stack<String> operators) {
        // Operators pop last-pushed first, so A OR B AND C ends as A OR (B AND C).
        while (!operators.isEmpty()) {
            applyOperator(operands, operators.pop());
        }

        if (!operands.isEmpty()) {
            return operands.pop();
        }

        // A level with no operands, e.g. from an empty condition list, has no result.
        throw new IllegalArgumentException("Invalid expression");
    }

    // Method to determine if one operator has higher precedence than another
    private boolean hasHigherPrecedence(String op1, String op2) {
        return op1.equals("AND") && op2.equals("OR");
    }

    // Method to apply an operator on two operands
    private void applyOperator(Stack<ExpressionComponent> operands, String operator) {
        // A connector on the last condition leaves one operand short and throws here.
        if (operands.size() < 2) {
            throw new IllegalArgumentException("Invalid expression: not enough operands for operator " + operator);
        }
        var right = operands.pop();
        var left = operands.pop();
        switch (operator) {
            case "AND":
                operands.push(new AndOperator(left, right));
                break;
            case "OR":
                operands.push(new OrOperator(left, right));
                break;
            default:
                throw new IllegalArgumentException("Unknown operator: " + operator);
        }
    }
}
