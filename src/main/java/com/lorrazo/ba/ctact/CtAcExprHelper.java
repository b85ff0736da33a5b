/*
 * Evaluates a small expression language by recursive descent over the input string. calExpr and
 * evalExpr each build a fresh Parser and run parseAll. Precedence comes from the call chain
 * parseOr, parseAnd, parseNot, parseCmp, parseAdd, parseMul, parseUnary, parsePrimary, where each
 * level calls the next for its operands. Values travel as Double, Boolean or String, and toNum,
 * isTrue, valToStr and compare convert between them; errors surface as exceptions that the two
 * public methods catch.
 */
package com.lorrazo.ba.ctact;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import android.util.Log;

/**
 * 计算界面与 URL 中 $[[…]] 里的表达式(其中的 ${…} 已替换为值)。
 * <p>
 * 支持数字、'文本' 或 "文本"、不带引号的文本(如已替换进来的中文值)、true/false、
 * 四则运算与 %(任一边不是数字时 + 为连接)、比较 = == != &lt;&gt; &gt; &lt; &gt;= &lt;=
 * (两边都是数字时按数值比较，否则按文本)、逻辑 &amp;&amp; || ! 及 and or not、括号 ( ) 与 [ ]，
 * 以及函数 iif(条件,真值,假值)、len(s)、contains(s,t)、round(x[,位数])。
 * 比较时缺少的一边为空文本，例如 "==1" 为假。
 */
public class CtAcExprHelper {
	private static final String TAG = "CtAcExprHelper";

	/** 计算表达式，返回文本结果(逻辑值为 true/false，整数不带小数点)；出错时原样返回 */
	public static String calExpr(String expr) {
		if (expr == null)
			return "";
		// Any RuntimeException is caught here, including the NumberFormatException that BigDecimal
		// throws in valToStr for a non-finite result such as 1/0, so the input comes back
		// unchanged.
		try {
			return valToStr(new Parser(expr).parseAll());
		} catch (RuntimeException e) {
			Log.w(TAG, "expr error: " + expr + " - " + e.getMessage());
			return expr;
		}
	}

	/** 计算表达式的真假(如 visible_when、cv_execwhen)；表达式出错时为假 */
	public static boolean evalExpr(String expr) {
		if (expr == null)
			return false;
		try {
			return isTrue(new Parser(expr).parseAll());
		} catch (RuntimeException e) {
			Log.w(TAG, "expr error: " + expr + " - " + e.getMessage());
			return false;
		}
	}

	// ---------------------------------------------------------------- values

	private static Double toNum(Object v) {
		// Booleans never count as numbers, so true+1 concatenates to "true1"; blank or unparseable
		// text gives null rather than an error.
		if (v instanceof Double)
			return (Double) v;
		if (v instanceof Boolean)
			return null;
		String s = String.valueOf(v).trim();
		if (s.length() == 0)
			return null;
		try {
			return Double.valueOf(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Text is false only when blank, "false" or "null" in any case, or numerically zero; "abc" and
	 * "0.5" are true, while "0" and " 0.0 " are false.
	 */
	private static boolean isTrue(Object v) {
		if (v instanceof Boolean)
			return (Boolean) v;
		if (v instanceof Double)
			return (Double) v != 0;
		String s = String.valueOf(v).trim();
		if (s.length() == 0 || s.equalsIgnoreCase("false") || s.equalsIgnoreCase("null"))
			return false;
		Double d = toNum(s);
		return d == null || d != 0;
	}

	private static String valToStr(Object v) {
		if (v instanceof Double) {
			double d = (Double) v;
			// Whole values print without a decimal point, so 7.0 gives "7"; other values go
			// through BigDecimal to drop trailing zeros and avoid exponent notation.
			if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15)
				return Long.toString((long) d);
			return new BigDecimal(Double.toString(d)).stripTrailingZeros().toPlainString();
		}
		return String.valueOf(v);
	}

	private static int compare(Object a, Object b) {
		Double x = toNum(a), y = toNum(b);
		// The comparison is numeric only when both sides parse, so "10" against "9" gives 10 > 9,
		// but "10" against "x" falls back to string order.
		if (x != null && y != null)
			return Double.compare(x, y);
		return valToStr(a).compareTo(valToStr(b));
	}

	// ---------------------------------------------------------------- parser

	private static class Parser {
		private final String s;
		private int p = 0;

		Parser(String s) {
			this.s = s;
		}

		Object parseAll() {
			Object v = parseOr();
			skipWs();
			if (p < s.length())
				throw new IllegalArgumentException("unexpected '" + s.charAt(p) + "' at " + p);
			return v;
		}

		private void skipWs() {
			while (p < s.length() && Character.isWhitespace(s.charAt(p)))
				p++;
		}

		private boolean eat(String tok) {
			skipWs();
			if (s.startsWith(tok, p)) {
				p += tok.length();
				return true;
			}
			return false;
		}

		/** 关键字(and/or/not)后面不能紧跟文字 */
		private boolean eatWord(String w) {
			skipWs();
			int e = p + w.length();
			// A keyword must be followed by the end of input or a non-word character, so "order"
			// is not read as or followed by der.
			if (s.regionMatches(true, p, w, 0, w.length()) && (e >= s.length() || !isWordChar(s.charAt(e)))) {
				p = e;
				return true;
			}
			return false;
		}

		private Object parseOr() {
			Object v = parseAnd();
			while (eat("||") || eatWord("or")) {
				// The right operand is always parsed and evaluated, even when the left already
				// decides the result, because the cursor must move past it.
				Object r = parseAnd();
				v = isTrue(v) || isTrue(r);
			}
			return v;
		}

		private Object parseAnd() {
			Object v = parseNot();
			while (eat("&&") || eatWord("and")) {
				Object r = parseNot();
				v = isTrue(v) && isTrue(r);
			}
			return v;
		}

		private Object parseNot() {
			skipWs();
			// A '!' that starts '!=' is left for parseCmp, so "!=1" compares empty text with 1.
			if (s.startsWith("!", p) && !s.startsWith("!=", p)) {
				p++;
				return !isTrue(parseNot());
			}
			if (eatWord("not"))
				return !isTrue(parseNot());
			return parseCmp();
		}

		private Object parseCmp() {
			Object a = parseAdd();
			// Two-character operators are tried first so that "==" or ">=" is not consumed as "="
			// or ">" with a stray character left over.
			String[] ops = { "==", "!=", "<>", ">=", "<=", "=", ">", "<" };
			for (String op : ops) {
				if (eat(op)) {
					Object b = parseAdd();
					// Only one comparison is read per level and its result is Boolean, so a second
					// operator, as in "1<2<3", is left over and rejected by parseAll.
					int c = compare(a, b);
					if (op.equals("==") || op.equals("="))
						return c == 0;
					if (op.equals("!=") || op.equals("<>"))
						return c != 0;
					if (op.equals(">="))
						return c >= 0;
					if (op.equals("<="))
						return c <= 0;
					if (op.equals(">"))
						return c > 0;
					return c < 0;
				}
			}
			return a;
		}

		private Object parseAdd() {
			Object v = parseMul();
			while (true) {
				if (eat("+")) {
					Object r = parseMul();
					Double x = toNum(v), y = toNum(r);
					// For example, 1+2 gives 3 but 'a'+1 gives "a1"; the - operator and the
					// multiplicative operators throw through num when a side is not numeric.
					v = (x != null && y != null) ? (Object) (x + y) : valToStr(v) + valToStr(r);
				} else if (eat("-")) {
					Object r = parseMul();
					v = num(v) - num(r);
				} else
					return v;
			}
		}

		private Object parseMul() {
			Object v = parseUnary();
			while (true) {
				if (eat("*"))
					v = num(v) * num(parseUnary());
				else if (eat("/"))
					v = num(v) / num(parseUnary());
				else if (eat("%"))
					v = num(v) % num(parseUnary());
				else
					return v;
			}
		}

		private double num(Object v) {
			Double d = toNum(v);
			if (d == null)
				throw new IllegalArgumentException("not a number: " + v);
			return d;
		}

		private Object parseUnary() {
			if (eat("-"))
				return -num(parseUnary());
			if (eat("+"))
				return num(parseUnary());
			return parsePrimary();
		}

		private Object parsePrimary() {
			skipWs();
			// End of input yields empty text, so "1+" evaluates to "1" by concatenating with the
			// empty right side.
			if (p >= s.length())
				return "";
			char c = s.charAt(p);
			if (c == '(' || c == '[') {
				p++;
				Object v = parseOr();
				// 缺少的右括号在结尾处可省略
				if (!eat(c == '(' ? ")" : "]") && p < s.length())
					throw new IllegalArgumentException("missing closing bracket at " + p);
				return v;
			}
			if (c == '\'' || c == '"') {
				// Quoted text has no escapes: it ends at the next matching quote, so the other
				// quote kind may appear inside.
				int e = s.indexOf(c, p + 1);
				if (e < 0)
					throw new IllegalArgumentException("unclosed text at " + p);
				String t = s.substring(p + 1, e);
				p = e + 1;
				return t;
			}
			if (!isWordChar(c))
				return ""; // 缺少的操作数，如 "==1" 的左边
			int b = p;
			while (p < s.length() && isWordChar(s.charAt(p)))
				p++;
			String w = s.substring(b, p);
			skipWs();
			if (p < s.length() && s.charAt(p) == '(')
				return callFunc(w);
			if (w.equalsIgnoreCase("true"))
				return Boolean.TRUE;
			if (w.equalsIgnoreCase("false"))
				return Boolean.FALSE;
			Double d = toNum(w);
			return d != null ? (Object) d : w;
		}

		private Object callFunc(String name) {
			p++; // (
			List<Object> args = new ArrayList<Object>();
			skipWs();
			if (!eat(")")) {
				do {
					args.add(parseOr());
				} while (eat(","));
				if (!eat(")"))
					throw new IllegalArgumentException("missing ) of " + name);
			}
			String f = name.toLowerCase(Locale.US);
			// All arguments are evaluated before dispatch, so both branches of iif run and an
			// error in the unused one still fails; if is accepted as an alias.
			if ((f.equals("iif") || f.equals("if")) && args.size() == 3)
				return isTrue(args.get(0)) ? args.get(1) : args.get(2);
			if (f.equals("len") && args.size() == 1)
				return (double) valToStr(args.get(0)).length();
			if (f.equals("contains") && args.size() == 2)
				return valToStr(args.get(0)).contains(valToStr(args.get(1)));
			if (f.equals("round") && (args.size() == 1 || args.size() == 2)) {
				// The digit count is truncated to int; round(2.345,2) builds BigDecimal 2.345 from
				// the decimal string and rounds half up to 2.35.
				int sc = args.size() == 2 ? (int) num(args.get(1)) : 0;
				return new BigDecimal(Double.toString(num(args.get(0)))).setScale(sc, BigDecimal.ROUND_HALF_UP)
						.doubleValue();
			}
			throw new IllegalArgumentException("unknown function " + name);
		}
	}

	private static boolean isWordChar(char c) {
		// Whitespace, brackets, the comma, operator symbols and quotes end a word; anything else,
		// including '.' and CJK text, belongs to it, so 3.5 is one token.
		return !Character.isWhitespace(c) && "()[],+-*/%<>=!&|'\"".indexOf(c) < 0;
	}
}
