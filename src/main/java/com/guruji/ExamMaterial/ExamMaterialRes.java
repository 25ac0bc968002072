/*
 * Wraps the materialist array of the study-material reply, one entry per item.
 */
package com.guruji.ExamMaterial;

import java.util.List;

public class ExamMaterialRes {

    private List<Materialist> materialist;

    public List<Materialist> getMaterialist() {
        return materialist;
    }
}
