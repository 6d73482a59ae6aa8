/*
 * Reads and writes the XML form of Categories through TikXml. fromXml first handles the element's
 * own attributes, then loops over its child elements. Each child goes to the binder registered for
 * its tag in childElementBinders, which stores the value in a mutable CategoriesFields holder. The
 * immutable Categories is built only when the closing tag is reached. Category children are parsed
 * and written by whatever adapter the TikXmlConfig returns for Category.
 */
package org.elmeno.elmeno.vo.news

import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.XmlWriter
import com.tickaroo.tikxml.typeadapter.ChildElementBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter

import java.io.IOException

open class `Categories$$TypeAdapter` : TypeAdapter<Categories> {
    /**
     * Maps a child tag name (LastModified, Category or ETag) to the code that reads that child
     * into the holder; names must match exactly, including case.
     */
    private val childElementBinders = HashMap<String, ChildElementBinder<CategoriesFields>>()

    /**
     * Mutable holder for the values seen so far. Categories is an immutable data class, so its
     * fields are gathered here first, and null means the element never appeared.
     */
    class CategoriesFields {
        var categories: MutableList<Category>? = null
        var eTag: String? = null
        var lastModified: String? = null
    }

    init {
        childElementBinders.put("LastModified", object : ChildElementBinder<CategoriesFields> {
            override fun fromXml(reader: XmlReader, typeAdapterConfig: TikXmlConfig, fields: CategoriesFields) {
                // An attribute on LastModified is skipped when unread XML is allowed or its name
                // starts with xmlns; otherwise reading fails with IOException.
                while (reader.hasAttribute()) {
                    val attributeQualifiedName: String = reader.nextAttributeName()
                    if (!typeAdapterConfig.exceptionOnUnreadXml() || attributeQualifiedName.startsWith("xmlns")) {
                        reader.skipAttributeValue()
                        continue
                    }
                    throw IOException("Unread attribute '" + attributeQualifiedName + "' at path " + reader.getPath())
                }
                // A repeated LastModified element overwrites the earlier value, so the last one
                // wins.
                fields.lastModified = reader.nextTextContent()
            }
        })
        childElementBinders.put("Category", object : ChildElementBinder<CategoriesFields> {
            override fun fromXml(reader: XmlReader, typeAdapterConfig: TikXmlConfig, fields: CategoriesFields) {
                // The list is created on the first Category, which keeps categories null for a
                // listing that has none.
                if (fields.categories == null) {
                    fields.categories = ArrayList()
                }
                // Each Category element is appended in document order; its adapter stops before
                // the closing tag, which endElement in fromXml then consumes.
                fields.categories!!.add(typeAdapterConfig.getTypeAdapter(Category::class.java).fromXml(reader, typeAdapterConfig))
            }
        })
        childElementBinders.put("ETag", object : ChildElementBinder<CategoriesFields> {
            override fun fromXml(reader: XmlReader, typeAdapterConfig: TikXmlConfig, fields: CategoriesFields) {
                while (reader.hasAttribute()) {
                    val attributeQualifiedName: String = reader.nextAttributeName()
                    if (!typeAdapterConfig.exceptionOnUnreadXml() || attributeQualifiedName.startsWith("xmlns")) {
                        reader.skipAttributeValue()
                        continue
                    }
                    throw IOException("Unread attribute '" + attributeQualifiedName + "' at path " + reader.getPath())
                }
                fields.eTag = reader.nextTextContent()
            }
        })
    }

    override fun fromXml(reader: XmlReader, typeAdapterConfig: TikXmlConfig): Categories {
        var name: String
        val parsedEntity = CategoriesFields()
        // Attributes on the categories element itself are never mapped, so with
        // exceptionOnUnreadXml on, any attribute not starting with xmlns aborts the parse.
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

                // beginElement and nextElementName consume the child's opening tag, so the binder
                // sees its attributes and content; endElement afterwards consumes the child's
                // closing tag.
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
                    // With unread XML allowed, an unknown child such as <Foo> is skipped whole,
                    // including any nested elements.
                    reader.skipRemainingElement()
                }
            } else if (reader.hasTextContent()) {
                if (typeAdapterConfig.exceptionOnUnreadXml()) throw IOException("Could not map the xml element's text content at path '" + reader.getPath() + " to java class. Have you annotated such a field in your java class to map the xml element's text content? Otherwise you can " +
                        "turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().") else reader.skipTextContent()
            } else {
                // Reached at this element's closing tag, which the caller then consumes. A missing
                // ETag or LastModified element gives "", the data class's default.
                // Categories stays null when no Category element appeared.
                return Categories(parsedEntity.categories, parsedEntity.eTag ?: "", parsedEntity.lastModified ?: "")
            }
        }
    }

    /**
     * Does nothing for a null value; otherwise it wraps the children in fallbackTagName, or in
     * "categories" when no name is given.
     */
    override fun toXml(writer: XmlWriter, typeAdapterConfig: TikXmlConfig, value: Categories?, fallbackTagName: String?) {
        if (value == null) return
        writer.beginElement(fallbackTagName ?: "categories")
        // lastModified and eTag are non-null Strings, so their elements are written on every call,
        // even when the text is empty.
        if (value.lastModified != null) {

            writer.beginElement("LastModified")
            if (value.lastModified != null) {

                writer.textContent(value.lastModified)
            }

            writer.endElement()
        }
        // Each category is written as a Category element, in list order, by the adapter the config
        // returns; a null list writes no Category element.
        if (value.categories != null) {
            var i: Int = 0
            val arrayLength: Int = value.categories.size
            while (i < arrayLength) {
                val category: Category = value.categories.get(i)
                typeAdapterConfig.getTypeAdapter(Category::class.java).toXml(writer, typeAdapterConfig, category, "Category")

                i +=1
            }

        }
        if (value.eTag != null) {
            writer.beginElement("ETag")
            if (value.eTag != null) {

                writer.textContent(value.eTag)
            }

            writer.endElement()
        }
        writer.endElement()
    }
}
