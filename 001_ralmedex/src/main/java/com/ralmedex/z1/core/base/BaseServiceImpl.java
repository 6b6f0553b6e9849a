/*
 * Generic service that forwards each operation to the mapper for its entity type. It finds that
 * mapper lazily in the Spring context by matching the mapper's type argument against its own. The
 * first call to any method triggers the lookup and caches the mapper in a field, and later calls
 * reuse it. addEntity also fills an empty RWID with a generated key through reflection before a
 * selective insert.
 */
package com.ralmedex.z1.core.base;

import com.ralmedex.z1.core.context.Context;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.BeanFactoryUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.core.ResolvableType;

/**
 * 服务基础实现：按实体类型找到它的 mapper（同类型多个时取 “实体名Mapper”）
 */
public class BaseServiceImpl<T> implements BaseService<T> {

	/**
	 * Static, so one generator serves every subclass and entity type.
	 */
	private static final DbKeyIdGenerator idGenerator = new UuidDbKeyIdgenerator();

	private BaseMapper<T> baseMapper;

	@SuppressWarnings("unchecked")
	protected BaseMapper<T> getBaseMapper() {
		if (baseMapper == null) {
			// Resolves T from the concrete subclass. For example, CoreDataConllectionServiceImpl
			// extends BaseServiceImpl<CoreDataCollection>, which gives CoreDataCollection.
			Class<?> entityClass = ResolvableType.forClass(getClass()).as(BaseServiceImpl.class).resolveGeneric(0);
			ApplicationContext ctx = Context.getApplicationContext();
			String name = null;
			// Among mappers whose type argument is T, the first match is taken. A later match
			// replaces it only when its bean name equals the entity name plus "Mapper", ignoring
			// case. So for CoreDataCollection, a bean named coreDataCollectionMapper wins over any
			// other matching bean.
			for (String n : BeanFactoryUtils.beanNamesForTypeIncludingAncestors(ctx, BaseMapper.class)) {
				Class<?> mapperType = ctx.getType(n);
				if (ResolvableType.forClass(mapperType).as(BaseMapper.class).resolveGeneric(0) == entityClass
						&& (name == null || n.equalsIgnoreCase(entityClass.getSimpleName() + "Mapper"))) {
					name = n;
				}
			}
			// Fails on first use, not at startup, when no mapper matches.
			if (name == null) {
				throw new IllegalStateException("没有找到实体 " + entityClass.getName() + " 的 mapper");
			}
			baseMapper = (BaseMapper<T>) ctx.getBean(name);
		}
		return baseMapper;
	}

	@Override
	public T addEntity(T entity) throws Exception {
		// Needs public getRWID and setRWID(String) on the entity, otherwise NoSuchMethodException
		// propagates. A null or whitespace-only key is replaced; a set key is kept.
		Method getter = entity.getClass().getMethod("getRWID");
		if (StringUtils.isBlank((String) getter.invoke(entity))) {
			entity.getClass().getMethod("setRWID", String.class).invoke(entity, idGenerator.generateId());
		}
		// The insert count is ignored. The same instance comes back, now holding its key.
		getBaseMapper().insertSelective(entity);
		return entity;
	}

	@Override
	public int add(T entity) throws Exception {
		return getBaseMapper().insert(entity);
	}

	@Override
	public int modify(T entity) throws Exception {
		return getBaseMapper().updateByPrimaryKeySelective(entity);
	}

	@Override
	public int removeById(String id) throws Exception {
		return getBaseMapper().deleteByPrimaryKey(id);
	}

	@Override
	public int removeByIds(List<String> ids) throws Exception {
		// Deletes one ID at a time and sums the counts, so IDs with no row add 0. An empty list
		// returns 0, and a null list throws NullPointerException.
		int count = 0;
		for (String id : ids) {
			count += this.removeById(id);
		}
		return count;
	}

	@Override
	public List<T> findList(Map<String, Object> params) throws Exception {
		return getBaseMapper().selectList(params);
	}

	@Override
	public T getEntity(String id) {
		return getBaseMapper().selectByPrimaryKey(id);
	}
}
