/*
 * Adds server identifiers to Place's name and fences: a numeric id, a uuid and the owning
 * organization's id, all boxed and so null until set.
 */
package com.qsl.faar.protocol;

/**
 * A place of an organization, as the server defines it.
 */
public class OrganizationPlace extends Place {

    private Long id;
    private String uuid;
    private Long organizationId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Long getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }
}
