/*
 * Drives a tree-structured tax analysis report form. It fills default organisations and a
 * year-to-date range, checks the range in verifyQuery, and in beforeQuery rewrites the query's
 * filter items (org, tax type, showtype, orgs, showFlag) from the form model. After columns are
 * built it shows only the columns of the chosen tax types, and it turns the filter fields into a
 * readable summary line. All handlers share the form model fields startdate, enddate, showtype,
 * orgs, taxtype and isshow, so values set by the default handlers are what the query handlers
 * later read.
 */
package kd.taxc.tctsa.report.taxanalysis;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.BindingContext;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.ReportList;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.events.FormatShowFilterEvent;
import kd.bos.report.events.TreeReportListEvent;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.tctsa.common.enums.TaxTypeReportIdEnum;
import kd.taxc.tctsa.common.enums.TaxrateQueryContainerEnum;
import kd.taxc.tctsa.common.enums.TreeShowTypeEnum;
import kd.taxc.tctsa.common.helper.OrgServiceHelper;
import kd.taxc.bdtaxr.common.utils.json.JsonUtil;
import kd.taxc.tctsa.common.util.EmptyCheckUtils;
import kd.taxc.tctsa.common.util.OrgUtils;

import org.apache.commons.lang.StringUtils;

/**
 * Registered in registerListener as the hyperlink listener of reportlistap; its click handler does
 * nothing.
 */
public class TaxAnalysisRptPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener {

	@Override
	public void setTreeReportList(TreeReportListEvent event) {
		//是否启用树状结构
		event.setTreeReportList(true);
	}


	@Override
	public void packageData(PackageDataEvent event) {
		// Cells whose formatted text is "-" or the literal string "null" are shown blank.
		if("-".equals(event.getFormatValue()) || "null".equals(event.getFormatValue())) {

			event.setFormatValue("");
		}
	}


	@Override
	public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
	}


	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		// After a reset operation the date range is filled again with the same defaults used on
		// first load.
		if("reset".equals(afterDoOperationEventArgs.getOperateKey())) {
			setDefaultDate();
		}
	}

	@Override
	public boolean verifyQuery(ReportQueryParam queryParam) {
		Date startDate = (Date) this.getModel().getValue("startdate");
		Date endDate = (Date) this.getModel().getValue("enddate");
		// Both ends of the range are required; a missing one stops the query with a notification.
		if (EmptyCheckUtils.isEmpty(startDate) || EmptyCheckUtils.isEmpty(endDate)) {
			this.getView().showErrorNotification(ResManager.loadKDString("起止日期必须同时维护。", "TaxAnalysisRptPlugin_0", "taxc-tctsa-report",
					new Object[0]));
			return false;
		}
		// Only the months are compared, so a start later in the same month as the end still
		// passes.
		if (!validateDate(startDate, endDate)) {
			this.getView().showErrorNotification(ResManager.loadKDString("开始月份不能大于结束月份，请重新选择。", "TaxAnalysisRptPlugin_1", "taxc-tctsa-report",
					new Object[0]));
			return false;
		}
		return super.verifyQuery(queryParam);
	}

	/**
	 * Widens the start to the first day of its month and the end to the last day of its month
	 * before comparing. Example: the 20th and the 5th of one month become the 1st and the last day
	 * of it, so the check passes. If getLastDateOfMonth returns null the range is accepted.
	 */
	private boolean validateDate(Date start, Date end) {
		Date enddate = DateUtils.getLastDateOfMonth(end);
		if (null != enddate) {
			Date startdate = DateUtils.getFirstDateOfMonth(start);
			if (startdate.after(enddate))
				return false;
		}
		return true;
	}


	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String name = e.getProperty().getName();
		// Changing the display type redraws the view at once.
		if ("showtype".equals(name)) {
			this.getView().refresh();
		} 
	}

	@Override
	public void initDefaultQueryParam(ReportQueryParam queryParam) {
		// 初始化组织Arr
		OrgServiceHelper.initOrgArr(this.getView(), true);
		// The date defaults come after the organisation list has been set up.
		setDefaultDate();

	}
	private void setDefaultDate () {
		// 初始化开始月份、结束日期
		this.getView().getModel().setValue("startdate", DateUtils.getFirstDateOfYear(new Date()));
		// The start is the first day of the current year; the end is today passed through
		// DateUtils.getLastDateOfMonth2.
		this.getView().getModel().setValue("enddate", DateUtils.getLastDateOfMonth2(new Date()));

	}

	@Override
	public void afterCreateNewData(EventObject e) {
		OrgServiceHelper.initOrgArr(this.getView(), true);
		// The result panel stays hidden until a query runs; beforeQuery makes it visible again.
		getView().setVisible(Boolean.FALSE, new String[] { "flexpanelap" });
	}

	@Override
	public void registerListener(EventObject e) {
		ReportList reportlist = this.getView().getControl("reportlistap");
		reportlist.addHyperClickListener(this);
		// Item clicks are listened to on the toolbar and on the showtype control.
		addItemClickListeners(new String[] { "toolbarap" });
		addItemClickListeners(new String[] { "showtype" });
		MulBasedataEdit org = this.getView().getControl(TaxrateQueryContainerEnum.ORG.getCode());
		// Hooks the organisation field's F7 picker so its list is narrowed by
		// orgAddBeforeF7SelectListener.
		org.addBeforeF7SelectListener(this::orgAddBeforeF7SelectListener);
	}


	/**
	 * Adds an "id in" filter to the filters already on the picker's list, so only organisations
	 * returned by getOrgListHasPermissionAll can be chosen.
	 */
	public void orgAddBeforeF7SelectListener(BeforeF7SelectEvent event) {
		// ********获取当前用户有权限的组织********
		List<Long> orgIds = OrgServiceHelper.getOrgListHasPermissionAll();
		ListShowParameter formShowParameter = (ListShowParameter) event.getFormShowParameter();
		// 添加当前用户组织过滤条件
		QFilter orgIdsFilter = new QFilter("id", "in", orgIds);
		formShowParameter.getListFilterParameter().getQFilters().add(orgIdsFilter);
	}
	/**
	 * 重置字段控制配置
	 */
	private void clearUserSetting() {
		// The grid settings key is the formId custom parameter plus "_reportlistap_gridConfig";
		// the settings under it are cleared for the current user only.
		String formId = (String) getView().getFormShowParameter().getCustomParams().get("formId");
		String gridKey = formId + "_reportlistap_gridConfig";
		UserConfigServiceHelper.clearSetting(RequestContext.get().getCurrUserId(), gridKey);
	}

	/**
	 * 根据条件显示/隐藏列
	 */
	@Override
	public void afterCreateColumn(CreateColumnEvent event) {
		//是否显示详细信息
		Boolean isshow = (Boolean) getView().getModel().getValue("isshow");
		// 税种筛选   作为全选来处理，取全部税种
		DynamicObjectCollection dynamicObjects = (DynamicObjectCollection) getView().getModel().getValue("taxtype");
		// Each selected tax type row holds the base data under fbasedataid; its id is taken and
		// duplicates are dropped.
		List<Long> finalTypeList = dynamicObjects.stream().map(v -> v.getDynamicObject("fbasedataid").getLong("id")).distinct().collect(Collectors.toList());
		List<String> nameList = new ArrayList<String>(16);
		if(finalTypeList.size() == 0) {
			// With no tax type chosen, every id from getAllTaxTypeIds is used.
			finalTypeList = TaxTypeReportIdEnum.getAllTaxTypeIds();
		}
		for (long taxtype : finalTypeList) {
			// Column keys are matched by tax type name, not id, so each id is turned into its name
			// here.
			String name = TaxTypeReportIdEnum.getTaxNameByType(taxtype);
			nameList.add(name);
		}
		List<AbstractReportColumn> list = event.getColumns();
		Iterator<AbstractReportColumn> abstractReportColumnIterator = list.iterator();
		while (abstractReportColumnIterator.hasNext()) {
			AbstractReportColumn abstractReportColumn = abstractReportColumnIterator.next();
			//处理分组列
			if (abstractReportColumn instanceof ReportColumnGroup) {
				ReportColumnGroup reportColumn = (ReportColumnGroup) abstractReportColumn;
				List<AbstractReportColumn> abstractReportColumnList = reportColumn.getChildren();
				for (AbstractReportColumn column : abstractReportColumnList) {
					if (column instanceof ReportColumn ) {
						ReportColumn columnson = (ReportColumn) column;
						// Each child column of a group is hidden first and shown again only if a
						// selected name matches the part of its key after the first underscore.
						columnson.setHide(true);
						for (String name : nameList) {
							// 显示明细信息
							if(isshow) {
								String columnsonFieldKey = columnson.getFieldKey();
								// In detail mode any prefix is accepted. Example: with name A
								// selected, keys "bq_A" and "other_A" are both shown.
								String id = columnsonFieldKey.split("_")[1];
								if (name.equals(id)) {
									columnson.setHide(false);
									break;
								}
							} else {
								String columnsonFieldKey = columnson.getFieldKey();
								String id = columnsonFieldKey.split("_")[1];
								String prefix = columnsonFieldKey.split("_")[0];
								//只显示本期税额
								if (name.equals(id) && "bq".equals(prefix)) {
									columnson.setHide(false);
									// Summary columns get a fixed width of 100px.
									columnson.setWidth(new LocaleString("100px"));
									break;
								}
							}
						}
					}
				}
			}
			// 隐藏合计行标识列
			if(abstractReportColumn instanceof ReportColumn) {
				ReportColumn reportColumn = (ReportColumn) abstractReportColumn;
				String field = reportColumn.getFieldKey();
				// The issumline column is hidden only when it is a top-level column, not when it
				// sits inside a group.
				if("issumline".equals(field)) {
					reportColumn.setHide(true);
				}

			}
		}
	}

	/**
	 * 显示已选择的过滤条件
	 */
	@Override
	public void formatDisplayFilterField(FormatShowFilterEvent evt) {
		IDataModel iDataModel = getView().getModel();
		ReportFilter reportFilter = this.getView().getControl("reportfilterap");
		// The filter lists its displayed fields as a JSON array of field keys; when that text is
		// blank the summary string is not set.
		String showFields = reportFilter.getShowFilterFields();
		if (StringUtils.isNotBlank(showFields)) {
			List<String> showFieldList = JsonUtil.fromJson(showFields, List.class);
			String msg = formatShowFilter(showFieldList, iDataModel);
			evt.setFormatedFilterString(msg);
		}
	}

	/**
	 * Builds entries of the form "display name: value" joined by ";  ". Values with an empty
	 * description are skipped.
	 */
	private String formatShowFilter(List<String> fields, IDataModel model) {
		StringBuilder msg = new StringBuilder();
		BindingContext bindingContext = new BindingContext(model.getDataEntity());
		for (String fieldName : fields) {
			FieldEdit fieldEdit = this.getView().getControl(fieldName);
			// A listed field with no control on the view makes the whole summary null rather than
			// partial.
			if (fieldEdit == null) {
				return null;
			}
			Object value = fieldEdit.getBindingValue(bindingContext);
			Object valDesc = getValueDesc(value, fieldEdit.getProperty());
			//过滤空置
			if (valDesc == null || StringUtils.isEmpty(valDesc.toString())) {
				continue;
			}
			if (msg.length() > 0) {
				msg.append(";  ");
			}
			msg.append(fieldEdit.getProperty().getDisplayName()).append(':').append(' ').append(valDesc);
		}
		return msg.toString();
	}

	/**
	 * Gives the display text for a field value, or an empty string for a null value.
	 */
	private Object getValueDesc(Object value, IDataEntityProperty prop) {
		Object valDesc = "";
		if (value == null) {
			return valDesc;
		}
		if (prop instanceof BasedataProp || prop instanceof MulBasedataProp) {
			// Multi-select base data arrives as a list of arrays. Element 1 of each array is its
			// display text, and the non-empty texts are joined with ";".
			if (value instanceof ArrayList) {
				List<String> valueDescList = new ArrayList();
				for (Object valueArray : (List) value) {
					Object[] valArray = (Object[]) valueArray;
					String newValueDesc = null;
					if(valArray.length >= 2) {
						newValueDesc = valArray[1] == null ? "" : valArray[1].toString();
					}
					if (StringUtils.isNotEmpty(newValueDesc)) {
						valueDescList.add(newValueDesc);
					}
				}
				valDesc = String.join(";", valueDescList);
			} else {
				// Single base data is one array whose element 1 is the text; a shorter array
				// leaves the description empty.
				Object[] valArray = (Object[]) value;
				if(valArray.length >= 2) {
					valDesc = valArray[1] == null ? "" : valArray[1].toString();
				}
				
			}
		} else if (prop instanceof ComboProp) {
			// Combo values are described by looking up the item whose name equals the value's
			// string form.
			valDesc = ((ComboProp) prop).getItemByName(value.toString());
		} else if (prop instanceof DateProp || prop instanceof DateTimeProp) {
			// Date values are read as strings, parsed, and shown as year and month only.
			valDesc = DateUtils.format(DateUtils.stringToDate((String) value), "yyyy-MM");
		} else if (prop instanceof BooleanProp) {
			// Boolean values become the localized yes or no text.
			valDesc = Boolean.parseBoolean(value.toString()) ? ResManager.loadKDString("是", "TaxAnalysisRptPlugin_3", "taxc-tctsa-report", new Object[0]) : ResManager.loadKDString("否", "TaxAnalysisRptPlugin_4", "taxc-tctsa-report", new Object[0]);
		} else {
			valDesc = value;
		}
		return valDesc;
	}

	@Override
	public void beforeQuery(ReportQueryParam queryParam) {
		// Shows the result panel that afterCreateNewData hid.
		this.getView().setVisible(Boolean.TRUE, new String[]{"flexpanelap"});
		// The org and tax type items are rewritten first, before the extra items are added.
		this.createTrueQFilterList(queryParam);
		List<FilterItemInfo> itemInfos = queryParam.getFilter().getFilterItems();
		// Any earlier showtype item is removed before the current one is added, so repeated
		// queries do not pile up copies.
		itemInfos.removeIf(item -> "showtype".equals(item.getPropName()));
		FilterItemInfo dimensionInfo = new FilterItemInfo();
		dimensionInfo.setPropName("showtype");
		dimensionInfo.setValue(this.getModel().getValue("showtype"));
		queryParam.getFilter().getFilterItems().add(dimensionInfo);

		itemInfos.removeIf(item -> "orgs".equals(item.getPropName()));
		FilterItemInfo dimensionInfoorg = new FilterItemInfo();
		dimensionInfoorg.setPropName("orgs");
		// Sends the distinct organisation ids picked in the orgs field.
		dimensionInfoorg.setValue(((List<DynamicObject>) this.getModel().getValue("orgs")).stream().map(v -> v.getLong("fbasedataid.id")).distinct().collect(Collectors.toList()));
		if (CollectionUtils.isEmpty((List<DynamicObject>) this.getModel().getValue("orgs"))) {
			// With no organisation picked, the list from queryOrgListByCondition is sent instead.
			List<Long> taxOrgIdsWithPerm = OrgServiceHelper.queryOrgListByCondition();
			dimensionInfoorg.setValue(taxOrgIdsWithPerm);
		}
		queryParam.getFilter().getFilterItems().add(dimensionInfoorg);

		itemInfos.removeIf(item -> "showFlag".equals(item.getPropName()));
		FilterItemInfo dimensionInfoShow = new FilterItemInfo();
		dimensionInfoShow.setPropName("showFlag");
		// showFlag is false only when organisations were picked and the display type is STEP;
		// otherwise it is true.
		if(!CollectionUtils.isEmpty(((List<DynamicObject>) this.getModel().getValue("orgs"))) && this.getModel().getValue("showtype").equals(TreeShowTypeEnum.STEP.getCode())) {
			dimensionInfoShow.setValue(false);
		}else {
			dimensionInfoShow.setValue(true);
		}
		queryParam.getFilter().getFilterItems().add(dimensionInfoShow);
		// The base handler runs last, after all filter items are in place.
		super.beforeQuery(queryParam);
	}

	private void createTrueQFilterList(ReportQueryParam queryParam) {
		List<FilterItemInfo> itemInfos = queryParam.getFilter().getFilterItems();
		// Permitted taxpayer organisation ids; when getOrgList returns null the list stays empty.
		DynamicObjectCollection orgs = getOrgList();
		List<Long> orgsList = new ArrayList<>(16);
		if (orgs != null) {
			orgsList = orgs.stream().map(v -> v.getLong("orgid")).distinct().collect(Collectors.toList());
		}
		for (FilterItemInfo items : itemInfos) {
			if (TaxrateQueryContainerEnum.ORG.getCode().equals(items.getPropName())) {
				Object value = items.getValue();
				// Only a collection value is rewritten. Example: picked ids 1, 2, 3 and permitted
				// ids 2, 3, 4 give the value [2, 3]. With no permitted ids, every picked id is
				// dropped.
				if (value instanceof DynamicObjectCollection) {
					DynamicObjectCollection orgcolls = (DynamicObjectCollection) items.getValue();
					List<Long> selectedorgs = orgcolls.stream().map(s -> s.getLong("id")).collect(Collectors.toList());
					List<Long> ids = selectedorgs.stream().filter(orgsList::contains).collect(Collectors.toList());
					items.setValue(ids);
				}
			}else if (TaxrateQueryContainerEnum.TAX_TYPE.getCode().equals(items.getPropName())) {
				Object value = items.getValue();
				// An empty tax type filter stands for all types and is replaced with every id from
				// getAllTaxTypeIds.
				if(EmptyCheckUtils.isEmpty(value)){
					items.setValue(TaxTypeReportIdEnum.getAllTaxTypeIds());
				}
			}
		}
	}

	/*
	* 获取当前用户有权限的纳税主体组织，用于过滤已选组织
	* */
	private DynamicObjectCollection getOrgList() {
		// Rows of the returned collection are read by their orgid field in createTrueQFilterList.
		List<Long> orgIds = OrgServiceHelper.getOrgListHasPermission(getView());
		if (CollectionUtils.isEmpty(orgIds)) {
			// No permitted organisations yields null rather than an empty collection.
			return null;
		}
		// Drops non-taxpayer organisations from the permitted ids, passing null as the second
		// argument.
		return OrgUtils.filterNonTaxPayerOrg(orgIds, null);
	}
}
