/*
 * Fills public fields of a model by reflection from a reply's DOM. parse builds the tree and hands
 * the root to fill, which recurses through the children and fills new list items by the same
 * rules. Every failure, whether XML, reflection or cast, surfaces as one ModelParseException.
 */
package com.gardatec.android.models;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 把服务器的 XML 应答填入模型：元素名与模型的 String 字段同名时取其文本；List 字段（如
 * Clpay_Gate.mOrderInfoList）收集与其元素类同名（忽略大小写和下划线）的元素，每个填成一个元素
 * 对象；其余元素只是容器，向下继续查找。
 */
public final class ModelParser {

	public static void parse(Object model, String xml) throws ModelParseException {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.trim().getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			fill(model, root);
		} catch (Exception e) {
			throw new ModelParseException("cannot parse " + model.getClass().getSimpleName(), e);
		}
	}

	private static void fill(Object model, Element parent) throws Exception {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element e = (Element) n;
			Field text = field(model, e.getTagName());
			Field list = null;
			// If several List fields match one tag, the last in getFields order is used.
			for (Field f : model.getClass().getFields()) {
				if (List.class.equals(f.getType()) && plain(item(f).getSimpleName()).equals(plain(e.getTagName()))) {
					list = f;
				}
			}
			// A String field with the tag's exact name wins over a list match. For example,
			// <retcode>0</retcode> sets retcode to "0", and getTextContent joins all nested text.
			if (text != null && text.getType() == String.class) {
				text.set(model, e.getTextContent());
			} else if (list != null) {
				// Each item class needs a public no-arg constructor; the element's children fill
				// the new item, not the model.
				Object item = item(list).getDeclaredConstructor().newInstance();
				fill(item, e);
				((List) list.get(model)).add(item);
			} else {
				// Unmatched elements are searched with the same model, so
				// <r><data><retcode>0</retcode></data></r> still sets retcode.
				fill(model, e);
			}
		}
	}

	private static Field field(Object model, String name) {
		try {
			return model.getClass().getField(name);
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	private static Class<?> item(Field list) {
		// A raw List field throws ClassCastException here, which parse reports as
		// ModelParseException.
		return (Class<?>) ((ParameterizedType) list.getGenericType()).getActualTypeArguments()[0];
	}

	private static String plain(String name) {
		// For example, "order_info" and "OrderInfo" both become "orderinfo".
		return name.replace("_", "").toLowerCase();
	}

}
