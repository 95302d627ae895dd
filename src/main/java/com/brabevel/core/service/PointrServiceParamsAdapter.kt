/*
 * Converts PointrServiceParams to and from a flat JSON object with four keys. The activity is
 * stored as its fully qualified class name and restored with Class.forName.
 */
package com.brabevel.core.service

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import android.app.Activity

internal class PointrServiceParamsAdapter: TypeAdapter<PointrServiceParams>()
{
    /**
     * Reading is positional: each key name is read and discarded, so values must arrive in the
     * order write emits them, which is title, description, icon, then activity name.
     */
    override fun read(reader: JsonReader): PointrServiceParams
    {
        reader.beginObject()
        reader.nextName()
        val title = reader.nextString()
        reader.nextName()
        val desc = reader.nextString()
        reader.nextName()
        val icon = reader.nextInt()
        reader.nextName()
        val targetActivityName = reader.nextString()

        // Class.forName throws ClassNotFoundException if the stored name no longer resolves to a
        // loadable class.
        @Suppress("UNCHECKED_CAST")
        val targetActivity = Class.forName(targetActivityName) as Class<Activity>
        val params = PointrServiceParams(title, desc, icon, targetActivity)
        reader.endObject()
        return params
    }

    override fun write(out: JsonWriter, value: PointrServiceParams?)
    {
        out.apply {
            beginObject()

            name(ServiceParamsKeyNames.title)
            value(value?.title)

            name(ServiceParamsKeyNames.description)
            value(value?.description)

            name(ServiceParamsKeyNames.smallIconRes)
            value(value?.smallIconRes)

            name(ServiceParamsKeyNames.targetActivity)
            value(value?.targetActivity?.name)

            endObject()
        }
    }

    object ServiceParamsKeyNames
    {
        const val title = "title"
        const val description = "description"
        const val targetActivity = "targetActivity"
        const val smallIconRes = "smallIconRes"
    }
}
