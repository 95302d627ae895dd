package com.pritelor.core.model

/**
 * Identifier key referencing a specific object by its type and id.
 */
data class ObjectIdentifier(val objectType: ObjectType, val id: String) {

    /**
     * Standard equality check comparing the object type name and the id.
     * @param other The object being compared for equality
     * @return True if the other object is also an ObjectIdentifier with the same ObjectType and id
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ObjectIdentifier) return false
        // Compares only the type name, so two ObjectType values with the same type string count as
        // equal even if other fields differ.
        if (this.objectType.type != other.objectType.type) return false
        if (this.id != other.id) return false
        return true
    }

    /**
     * Hashes the same two fields that equals compares, so equal identifiers land in the same hash
     * bucket.
     */
    override fun hashCode(): Int {
        var result = objectType.type.hashCode()
        result = 31 * result + id.hashCode()
        return result
    }
}
