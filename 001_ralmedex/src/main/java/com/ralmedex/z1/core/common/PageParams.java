/*
 * Serializable holder for paging input and results. Every field is a boxed value or reference with
 * a plain accessor, so an unset page, size or flag reads as null rather than 0 or false, and
 * callers must allow for that.
 */
package com.ralmedex.z1.core.common;

import java.io.Serializable;
import java.util.Map;

/**
 * 分页参数
 */
public class PageParams implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer page;

	private Integer pageSize;

	/**
	 * total and totalPage are not derived from page and pageSize here; whatever sets them must
	 * keep the three consistent.
	 */
	private Integer total;

	private Integer totalPage;

	private Boolean useFlag;

	private Boolean checkFlag;

	private Boolean cleanOrderBy;

	private String extSumSqlField;

	private String FIELD;

	private String ORDER;

	/**
	 * Stored by reference, so the getter returns the very map passed to the setter, and changes
	 * through either side are shared.
	 */
	private Map<String, Object> returnExtMap;

	public Integer getPage() {
		return page;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

	public Integer getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(Integer totalPage) {
		this.totalPage = totalPage;
	}

	public Boolean getUseFlag() {
		return useFlag;
	}

	public void setUseFlag(Boolean useFlag) {
		this.useFlag = useFlag;
	}

	public Boolean getCheckFlag() {
		return checkFlag;
	}

	public void setCheckFlag(Boolean checkFlag) {
		this.checkFlag = checkFlag;
	}

	public Boolean getCleanOrderBy() {
		return cleanOrderBy;
	}

	public void setCleanOrderBy(Boolean cleanOrderBy) {
		this.cleanOrderBy = cleanOrderBy;
	}

	public String getExtSumSqlField() {
		return extSumSqlField;
	}

	public void setExtSumSqlField(String extSumSqlField) {
		this.extSumSqlField = extSumSqlField;
	}

	public String getFIELD() {
		return FIELD;
	}

	public void setFIELD(String FIELD) {
		this.FIELD = FIELD;
	}

	public String getORDER() {
		return ORDER;
	}

	public void setORDER(String ORDER) {
		this.ORDER = ORDER;
	}

	public Map<String, Object> getReturnExtMap() {
		return returnExtMap;
	}

	public void setReturnExtMap(Map<String, Object> returnExtMap) {
		this.returnExtMap = returnExtMap;
	}

}
