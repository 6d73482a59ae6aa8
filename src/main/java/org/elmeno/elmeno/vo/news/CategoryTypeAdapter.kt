/*
 * Reads and writes a Category as XML through TikXml. fromXml creates an empty Category and fills
 * it in place. Each child element is looked up by tag name in childElementBinders, whose binder
 * skips or rejects attributes and then stores the element's text in one property. The result is
 * returned at the closing tag with language left at its default, since no tag maps to it. toXml
 * writes the properties back as child elements in a fixed order.
 */
package org.elmeno.elmeno.vo.news

import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.XmlWriter
import com.tickaroo.tikxml.typeadapter.ChildElementBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter

import java.io.IOException

open class `Category$$TypeAdapter` : TypeAdapter<Category> {
    /**
     * Keys are the exact tag names Id, CategoryName, CategoryUrl, CategoryHtmlUrl and
     * DisplayOrder. Every binder writes straight into the Category being built, so no holder
     * object is needed.
     */
    private val childElementBinders = HashMap<String, ChildElementBinder<Category>>()

    init {
        childElementBinders.put("CategoryHtmlUrl", object : ChildElementBinder<Category> {
            override fun fromXml(reader: XmlReader, typeAdapterConfig: TikXmlConfig, category: Category) {
                // Attributes on a property element carry no data. They are skipped when unread XML
                // is allowed or the name starts with xmlns, and otherwise cause an IOException;
                // the other binders repeat this rule.
                while (reader.hasAttribute()) {
                    val attributeQualifiedName: String = reader.nextAttributeName()
                    if (!typeAdapterConfig.exceptionOnUnreadXml() || attributeQualifiedName.startsWith("xmlns")) {
                        reader.skipAttributeValue()
                        continue
                    }
                    throw IOException("Unread attribute '" + attributeQualifiedName + "' at path " + reader.getPath())
                }
                // nextTextContent reads the element's text; the binder then returns, and fromXml
                // consumes the closing tag with endElement.
                category.categoryHtmlUrl = reader.nextTextContent()
            }
        })
        childElementBinders.put("CategoryUrl", object : ChildElementBinder<Category> {
            override fun fromXml(reader: XmlReader, typeAdapterConfig: TikXmlConfig, category: Category) {
                while (reader.hasAttribute()) {
                    val attributeQualifiedName: String = reader.nextAttributeName()
                    if (!typeAdapterConfig.exceptionOnUnreadXml() || attributeQualifiedName.startsWith("xmlns")) {
                        reader.skipAttributeValue()
                        continue
                    }
                    throw IOException("Unread attribute '" + attributeQualifiedName + "' at path " + reader.getPath())
                }
                category.categoryUrl = reader.nextTextContent()
            }
        })
        childElementBinders.put("DisplayOrder", object : ChildElementBinder<Category> {
            override fun fromXml(reader: XmlReader, typeAdapterConfig: TikXmlConfig, category: Category) {
                while (reader.hasAttribute()) {
                    val attributeQualifiedName: String = reader.nextAttributeName()
                    if (!typeAdapterConfig.exceptionOnUnreadXml() || attributeQualifiedName.startsWith("xmlns")) {
                        reader.skipAttributeValue()
                        continue
                    }
                    throw IOException("Unread attribute '" + attributeQualifiedName + "' at path " + reader.getPath())
                }
                // DisplayOrder is kept as text, so no number check happens here.
                category.displayOrder = reader.nextTextContent()
            }
        })
        childElementBinders.put("CategoryName", object : ChildElementBinder<Category> {
            override fun fromXml(reader: XmlReader, typeAdapterConfig: TikXmlConfig, category: Category) {
                while (reader.hasAttribute()) {
                    val attributeQualifiedName: String = reader.nextAttributeName()
                    if (!typeAdapterConfig.exceptionOnUnreadXml() || attributeQualifiedName.startsWith("xmlns")) {
                        reader.skipAttributeValue()
                        continue
                    }
                    throw IOException("Unread attribute '" + attributeQualifiedName + "' at path " + reader.getPath())
                }
                category.categoryName = reader.nextTextContent()
            }
        })
        childElementBinders.put("Id", object : ChildElementBinder<Category> {
            override fun fromXml(reader: XmlReader, typeAdapterConfig: TikXmlConfig, category: Category) {
                while (reader.hasAttribute()) {
                    val attributeQualifiedName: String = reader.nextAttributeName()
                    if (!typeAdapterConfig.exceptionOnUnreadXml() || attributeQualifiedName.startsWith("xmlns")) {
                        reader.skipAttributeValue()
                        continue
                    }
                    throw IOException("Unread attribute '" + attributeQualifiedName + "' at path " + reader.getPath())
                }
                // If Id appears twice, the second value replaces the first. If Id is absent,
                // categoryId stays "", so composeId gives for example "en-".
                category.categoryId = reader.nextTextContent()
            }
        })
    }

    override fun fromXml(reader: XmlReader, typeAdapterConfig: TikXmlConfig): Category {
        var name: String
        // Starts from the no-arg constructor, so every property not found in the XML keeps its
        // initial value, which is an empty string throughout.
        val parsedEntity: Category = Category()
        // Attributes of the Category element itself map to nothing; only those starting with xmlns
        // are tolerated when exceptionOnUnreadXml is on.
        while (reader.hasAttribute()) {
            name = reader.nextAttributeName()
            if (!typeAdapterConfig.exceptionOnUnreadXml() || name.startsWith("xmlns")) {
                reader.skipAttributeValue()
                continue
            }
            throw IOException("Could not map the xml attribute with the name '" + name +
                    "' at path " + reader.getPath() +
                    " to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise " +
                    "you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
        }
        while (true) {
            if (reader.hasElement()) {

                // The opening tag and name are consumed before the binder runs, so the binder
                // starts at the child's attributes.
                reader.beginElement()
                name = reader.nextElementName()
                val childElementBinder = childElementBinders.get(name)
                if (childElementBinder != null) {
                    childElementBinder.fromXml(reader, typeAdapterConfig, parsedEntity)
                    reader.endElement()
                } else if (typeAdapterConfig.exceptionOnUnreadXml()) {
                    throw IOException("Could not map the xml element with the tag name <$name> at path '${reader.getPath()}' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise " +
                            "you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                } else {
                    // Unknown children are dropped whole only when the config allows unread XML;
                    // otherwise the branch above throws.
                    reader.skipRemainingElement()
                }
            } else if (reader.hasTextContent()) {
                // Text placed directly in Category, outside any child element, has no property to
                // go to.
                if (typeAdapterConfig.exceptionOnUnreadXml()) throw IOException("Could not map the xml element's text content at path '" + reader.getPath() + " to java class. Have you annotated such a field in your java class to map the xml element's text content? Otherwise you can " +
                        "turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().") else reader.skipTextContent()
            } else {
                // Neither a child nor text remains, so the Category's closing tag comes next. It
                // is left for the caller to consume, as the Categories adapter does with
                // endElement.
                return parsedEntity
            }
        }


    }

    /**
     * A null value writes nothing; the wrapping tag is fallbackTagName when given, and Category
     * otherwise.
     */
    override fun toXml(writer: XmlWriter, typeAdapterConfig: TikXmlConfig, value: Category?, fallbackTagName: String?) {
        if (value == null) return
        if (fallbackTagName == null) {
            writer.beginElement("Category")
        } else {
            writer.beginElement(fallbackTagName)
        }
        // Only categoryHtmlUrl and displayOrder can be null, and they are left out when they are.
        // The other three are non-null Strings and are written on every call, even when empty.
        if (value.categoryHtmlUrl != null) {
            writer.beginElement("CategoryHtmlUrl")
            if (value.categoryHtmlUrl != null) {
                writer.textContent(value.categoryHtmlUrl)
            }
            writer.endElement()
        }
        if (value.categoryUrl != null) {
            writer.beginElement("CategoryUrl")
            if (value.categoryUrl != null) {
                writer.textContent(value.categoryUrl)
            }
            writer.endElement()
        }
        if (value.displayOrder != null) {
            writer.beginElement("DisplayOrder")
            if (value.displayOrder != null) {
                writer.textContent(value.displayOrder)
            }
            writer.endElement()
        }
        if (value.categoryName != null) {
            writer.beginElement("CategoryName")
            if (value.categoryName != null) {
                writer.textContent(value.categoryName)
            }
            writer.endElement()
        }
        if (value.categoryId != null) {
            writer.beginElement("Id")
            if (value.categoryId != null) {
                writer.textContent(value.categoryId)
            }
            writer.endElement()
        }
        // Closes the wrapping tag. The child order written here is CategoryHtmlUrl, CategoryUrl,
        // DisplayOrder, CategoryName, Id, while reading accepts any order.
        writer.endElement()
    }
}
