/*
 * Drives the cadre-file selection list. setFilter adds the same permission and status filters as
 * the F7 controller. A wrapped data provider fills each loaded row's age from its birthday. After
 * binding and on each row click, the selected rows get their name and number from cadreInfoMap.
 * That map is loaded from soebs_cadrefile only for ids not already cached and is kept for the life
 * of this plugin instance.
 */
package kd.sihc.soebs.formplugin.web.cadre;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.sihc.soebs.business.application.external.SihcHRCSDataPermissionService;

/**
 * @描述： 干部档案查询-F7插件，通用-列表
 */
public class CadreFileQueryF7List extends HRDataBaseList {
	private static final Log LOG = LogFactory.getLog(CadreFileQueryF7List.class);

	/**
	 * Positions inside each cadreInfoMap value array: the number is at index 0 and the name at
	 * index 1.
	 */
	private static final int NUMBER_INDEX = 0;

	private static final int NAME_INDEX = 1;

	/**
	 * value-> string数组，number和name
	 */
	private Map<Long, String[]> cadreInfoMap = null;



	/* (non-Javadoc)
	 *
	 * @see kd.hr.hbp.formplugin.web.HRDataBaseList#setFilter(kd.bos.form.events.
	 * SetFilterEvent) */
	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
		e.setOrderBy("rulesortnum asc,usersortnum asc");
		//系统权限数据过滤
		SihcHRCSDataPermissionService service = new SihcHRCSDataPermissionService();
		// Permission filter built from the current user's id, fixed identifiers and an empty map;
		// it is combined with the three status filters below.
		QFilter permissionQFilter = service.getPermissionQFilter(new Object[]{
				RequestContext.get().getCurrUserId(),
				"3CUZVOXOG9E8",
				"soebs_cadrefile",
				"47150e89000000ac",
				Collections.emptyMap()});
		e.addCustomQFilter(permissionQFilter);
		e.addCustomQFilter(new QFilter("businessstatus", "=", "1"));
		e.addCustomQFilter(new QFilter("iscurrentversion", "=", "1"));
		e.addCustomQFilter(new QFilter("initstatus", "=", "2"));
	}


	@Override
	public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
		super.beforeCreateListDataProvider(args);
		// The default provider still does the paged query; the override only changes the rows it
		// returns.
		args.setListDataProvider(new ListDataProvider() {

			@Override
			public DynamicObjectCollection getData(int start, int limit) {
				long startMills = System.currentTimeMillis();
				// 先分页查询
				DynamicObjectCollection dataList = super.getData(start, limit);
				long doQueryCostEnd = System.currentTimeMillis();
				// Logs the time spent on the paged query alone, while the later log covers the
				// query plus the age loop.
				LOG.info("CadreFileQueryF7List doQueryCostEnd:{}", doQueryCostEnd - startMills);
				// 设置年龄
				Date now = new Date();
				for (DynamicObject dynamicObject : dataList) {
					//获取出生年月
					Date birthday = dynamicObject.getDate("soecs_cafilenontsprop.birthday");
					// A row with no birthday keeps its age value unchanged.
					if (birthday != null) {
						//计算年龄
						long dateDiff = HRDateTimeUtils.dateDiff("yyyy",birthday, now);
						dynamicObject.set("soecs_cafilenontsprop.age", dateDiff);
					}
				}
				long endMills = System.currentTimeMillis();
				LOG.info("CadreFileQueryF7List queryCost:{}", endMills - startMills);
				return dataList;
			}
		});
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// Row names and numbers are set only when the event comes from a BillList.
		if (e.getSource() instanceof BillList) {
			BillList billList = (BillList) e.getSource();
			ListSelectedRowCollection selectedRows = billList.getSelectedRows();
			setSelectRowNameAndNumber(selectedRows);
		}
	}

	/**
	 * Creates the map on first use, with initial capacity equal to the id count. It then adds one
	 * entry per cadre file found, keyed by id. Ids with no matching record get no entry.
	 */
	private void loadCadreInfoMap(Object[] cadreFileIdList) {
		if (cadreInfoMap == null) {
			cadreInfoMap = new HashMap<>(cadreFileIdList.length);
		}
		DynamicObject[] cadreFileDOArr = HRBaseServiceHelper.create("soebs_cadrefile").
				query("name,number", new QFilter[]{new QFilter("id", "in", Lists.newArrayList(cadreFileIdList))});
		for (DynamicObject dynamicObject : cadreFileDOArr) {
			String[] info = new String[2];
			info[NUMBER_INDEX] = dynamicObject.getString("number");
			info[NAME_INDEX] = dynamicObject.getString("name");
			cadreInfoMap.put(dynamicObject.getLong("id"), info);
		}
	}

	private void setSelectRowNameAndNumber(ListSelectedRowCollection listSelectedRows) {
		long start = System.currentTimeMillis();
		// Only the selected ids that the map lacks are looked up; the cached entries are reused.
		Object[] missingIds = Arrays.stream(listSelectedRows.getPrimaryKeyValues())
				.filter(id -> CollectionUtils.isEmpty(cadreInfoMap) || !cadreInfoMap.containsKey(id)).toArray();
		// When every selected id is already cached, no query is run.
		if (missingIds.length > 0) {
			loadCadreInfoMap(missingIds);
		}
		for (ListSelectedRow listSelectedRow : listSelectedRows) {
			Object primaryKeyValue = listSelectedRow.getPrimaryKeyValue();
			// Primary keys are cast to Long, so the map lookup matches the Long keys stored by
			// loadCadreInfoMap.
			Long pkId = (Long) primaryKeyValue;
			String[] info = cadreInfoMap.get(pkId);
			// Rows with no cached record keep the name and number they already had.
			if (info == null || info.length == 0) {
				continue;
			}
			listSelectedRow.setName(info[NAME_INDEX]);
			listSelectedRow.setNumber(info[NUMBER_INDEX]);
		}
		long end = System.currentTimeMillis();
		LOG.info("CadreFileQueryF7List.setSelectRowNameAndNumber cost:{}",end - start);
	}

	/**
	 * list行单击事件
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void listRowClick(ListRowClickEvent evt) {
		// A click changes the selection, so names and numbers are set again for the new selection.
		super.listRowClick(evt);
		setSelectRowNameAndNumber(evt.getListSelectedRowCollection());
	}
}
